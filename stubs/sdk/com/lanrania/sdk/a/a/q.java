// Stand-in for the lanrania SDK's obfuscated image loader (the SDK's internals are not
// available): fetches an image over HTTP on the request queue and hands it, decoded, to the
// image listener on the main thread. It keeps no cache, so no answer is immediate.
package com.lanrania.sdk.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrania.sdk.a.v;
import com.lanrania.sdk.a.x;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class q {

    private final v requestQueue;

    public q(v requestQueue) {
        this.requestQueue = requestQueue;
    }

    public void a(final String url, final s listener) {
        requestQueue.a(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    byte[] data = v.b(connection);
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                } finally {
                    connection.disconnect();
                }
            }
        }, new x<Bitmap>() {
            @Override
            public void a(Bitmap bitmap) {
                listener.a(new r(bitmap), false);
            }
        }, listener);
    }
}
