/*
 * Works in two steps. A bounds-only decode finds the size, then a power-of-two inSampleSize
 * decodes a smaller bitmap. Finally, an exact scale brings the longer side down to maxSize.
 */
package com.cytavel.bundlelibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Shrinks an image file for upload: its longer side is scaled down to the given size (never up) and the
 * result is JPEG, handed back as Base64 text, the form the upload request carries.
 */
public class ImageCompressor {
    private static final int JPEG_QUALITY = 80;

    private ImageCompressor() {
    }

    public static String compress(String path, int maxSize) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new IOException("no image file at " + path);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // An unreadable file leaves outWidth and outHeight at -1, so for a positive maxSize the
        // loop below does not run and the full decode returns null.
        BitmapFactory.decodeFile(path, bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved result still reaches maxSize: for 3000x2000 and
        // maxSize 1000 it stops at 2, decoding 1500x1000.
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        // Continuing that example, scale is 1000/1500, giving 1000x667. An image already within
        // maxSize keeps scale 1 and is never scaled up.
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        bitmap.recycle();
        // NO_WRAP keeps the Base64 text on one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
