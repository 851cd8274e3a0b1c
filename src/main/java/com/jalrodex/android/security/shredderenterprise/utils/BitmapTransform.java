/*
 * Scales each bitmap Picasso loads so that its longer side is set to the configured bound and the
 * other side keeps the source's aspect ratio.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Image Transform class for squareup Picasso
 */
public class BitmapTransform implements Transformation {

    public final int width;
    public final int height;

    public BitmapTransform(int maxWidth, int maxHeight) {
        this.width = maxWidth;
        this.height = maxHeight;
    }

    @Override
    public String key() {
        // Both bounds go into the cache key, so results for different sizes are cached apart, e.g.
        // "800x600".
        return width + "x" + height;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        int targetWidth = width;
        int targetHeight = height;
        Bitmap result = null;
        // Landscape sources take the width bound and derive the height; square or portrait ones
        // take the height bound. For example, 2000x1000 with bounds 800x800 gives 800x400.
        if (source.getWidth() > source.getHeight()) {
            targetHeight = (int) (targetWidth * ((double) source.getHeight() / source.getWidth()));
        } else {
            targetWidth = (int) (targetHeight * ((double) source.getWidth() / source.getHeight()));
        }

        result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);


        // Picasso expects the input to be recycled when a new bitmap is returned.
        // createScaledBitmap can hand back the same instance when the size is unchanged, and
        // recycling it then would destroy the result.
        if (result != source) {
            source.recycle();
        }

        return result;
    }
}
