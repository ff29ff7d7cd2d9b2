/*
 * Holds an upload's result. postMultipart fills only body, which stays null when the request
 * fails.
 */
package com.dornebex.upload;

import java.util.Hashtable;

public class UploadResponse {
    public Hashtable<String, String> fields = new Hashtable<String, String>();
    public Hashtable<String, String> meta = new Hashtable<String, String>();
    public String body;
}
