package com.solsatra.android2d.iap.wrapper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An item's picture, as the feed gives it (encoded image bytes).
 */
public class Image {
    private final byte[] data;

    public Image(byte[] data) {
        this.data = data;
    }

    /**
     * Decodes anew on every call; BitmapFactory returns null when the bytes are not an image it
     * can decode.
     */
    public Bitmap getBitmap() {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
