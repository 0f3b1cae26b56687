/*
 * The constructor does all the work: it reads the raw resource stream, closes it even if decoding
 * throws, turns an undecodable resource into an IOException, and stores the filtered, resized
 * bitmap that getScaled returns.
 */
package com.lanrirex.mathdefenselibrary.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a drawable as stored, without density scaling, and scales it to a given width, keeping
 * its aspect ratio.
 */
public class BitmapScaler {

    private Bitmap scaled;

    public BitmapScaler(Resources resources, int resourceId, int newWidth) throws IOException {
        InputStream in = resources.openRawResource(resourceId);
        Bitmap original;
        try {
            original = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if(original == null)
            throw new IOException("Cannot decode drawable " + resourceId);
        // Multiplying before dividing keeps precision. A 200x150 source at width 50 gets
        // 150*50/200 = 37, and max keeps the height at 1 or more.
        int newHeight = Math.max(1, original.getHeight() * newWidth / original.getWidth());
        scaled = Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
    }

    public Bitmap getScaled() {
        return scaled;
    }
}
