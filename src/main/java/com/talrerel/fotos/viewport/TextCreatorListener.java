package com.talrerel.fotos.viewport;

import android.graphics.Bitmap;

/**
 * Receives the bitmap that getBitmapFromString renders from a text, once it has been laid out.
 */
public interface TextCreatorListener {
    public void onBitmapReady(Bitmap bmp);
}
