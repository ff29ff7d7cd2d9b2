/*
 * Carries a multipart upload's raw response body back to the listener on the handler's thread. The
 * body is null when the request failed.
 */
package com.dornebex.upload;

class MultiUploadResultRunnable implements Runnable {

    final MultiUploadThread thread;
    private final UploadListener listener;
    private final UploadResponse response;

    MultiUploadResultRunnable(MultiUploadThread thread, UploadListener listener, UploadResponse response) {
        this.thread = thread;
        this.listener = listener;
        this.response = response;
    }

    public void run() {
        listener.onUploadResponse(response.body);
    }
}
