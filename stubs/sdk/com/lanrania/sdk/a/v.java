// Stand-in for the lanrania SDK's obfuscated request queue (the SDK's internals are not
// available): runs each request over HTTP on a background thread and delivers its result, or
// its error, on the main thread.
package com.lanrania.sdk.a;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class v {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the work on a background thread; its result goes to the listener, its failure to the
     * error listener, both on the main thread.
     */
    public <T> void a(final Callable<T> work, final x<T> listener, final w errorListener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = work.call();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorListener.a(new ac(e));
                        }
                    });
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Posts the JSON body to the URL; the answer is read as a JSON object.
     */
    public void a(final String url, final JSONObject body, x<JSONObject> listener,
            w errorListener) {
        a(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    return new JSONObject(new String(b(connection), "UTF-8"));
                } finally {
                    connection.disconnect();
                }
            }
        }, listener, errorListener);
    }

    /**
     * Reads the answer's body; an HTTP error status is a failure.
     */
    public static byte[] b(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status >= 400) {
            throw new IOException("HTTP " + status + " for " + connection.getURL());
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                data.write(buffer, 0, count);
            }
            return data.toByteArray();
        } finally {
            in.close();
        }
    }
}
