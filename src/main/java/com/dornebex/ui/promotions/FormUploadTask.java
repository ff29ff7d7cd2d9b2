/*
 * Turns the upload's parameter table into a single notifyFileSelected call on the fragment. An
 * "id" key reports success with that id and "fileName". A table without "id" reports failure with
 * "msg". A null table reports failure with empty strings.
 */
package com.dornebex.ui.promotions;

import java.util.Hashtable;

/**
 * Tells the web page the outcome of a file upload: the uploaded file's id when the server took it,
 * otherwise its message. A failed upload brings no table.
 */
class FormUploadTask implements Runnable
{

    final WebViewFragment host;
    private final Hashtable<String, String> params;

    FormUploadTask(WebViewFragment host, Hashtable<String, String> params)
    {
        this.host = host;
        this.params = params;
    }

    @Override
    public void run()
    {
        if (params == null)
            host.notifyFileSelected("", false, "");
        else if (params.containsKey("id"))
            host.notifyFileSelected(params.get("id"), true, params.get("fileName"));
        else
            host.notifyFileSelected(params.get("msg"), false, params.get("fileName"));
    }
}
