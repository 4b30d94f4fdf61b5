// Stand-in for OkGo (see OkGo): an answer read as a picture.
package com.lzy.okgo.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapCallback extends Callback<Bitmap> {
    @Override
    public Bitmap convertResponse(byte[] body) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
        if (bitmap == null) {
            throw new IllegalStateException("not a picture");
        }
        return bitmap;
    }
}
