/*
 * Stateless static helpers: an asset decoder that turns any read failure into null, and a
 * dp-to-pixel conversion.
 */
package com.dalbelio.module.pay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images from the app's assets and dp sizes for the views the pay module builds in code.
 */
public class PayFactory {

    /** The bitmap of an asset file, or null when it cannot be read. */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        // try-with-resources closes the stream whether decoding succeeds or not. decodeStream
        // itself returns null for data it cannot decode.
        try (InputStream in = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 px,
        // which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
