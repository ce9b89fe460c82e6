/*
 * Opens the uri through the ContentResolver and decodes the whole stream in one pass, at the
 * picture's full size.
 */
package com.cytavel.publicbundle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for pictures the user picked or captured.
 */
public class BitmapUtils {

    /** Decodes the picture behind a content or file uri; null when it cannot be read. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        if (context == null || uri == null) {
            return null;
        }
        // try-with-resources closes the stream even when decoding fails. An IOException from
        // opening or closing reaches the caller, while data BitmapFactory cannot decode gives
        // null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        }
    }
}
