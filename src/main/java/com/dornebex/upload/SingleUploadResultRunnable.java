/*
 * Delivers a single upload's parsed result table to the listener on the handler's thread. The
 * table is null when no response body came back.
 */
package com.dornebex.upload;

import java.util.Hashtable;

class SingleUploadResultRunnable implements Runnable {

    final SingleUploadThread thread;
    private final UploadListener listener;
    private final Hashtable result;

    SingleUploadResultRunnable(SingleUploadThread thread, final UploadListener listener, final Hashtable result) {
        this.thread = thread;
        this.listener = listener;
        this.result = result;
    }

    public void run() {
        listener.onUploadResult(result);
    }
}
