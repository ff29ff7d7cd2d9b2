// Stand-in for the lanrania SDK's obfuscated image container (the SDK's internals are not
// available): holds the loaded bitmap, null when the data could not be decoded.
package com.lanrania.sdk.a.a;

import android.graphics.Bitmap;

public class r {

    private final Bitmap bitmap;

    public r(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap a() {
        return bitmap;
    }
}
