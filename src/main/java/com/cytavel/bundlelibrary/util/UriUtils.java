/*
 * Returns the path straight from a file Uri and asks the content resolver for the DATA column of a
 * content Uri. Every other case gives "": another scheme, no row, no column, a null value or a
 * provider error.
 */
package com.cytavel.bundlelibrary.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked or captured image's Uri into a file path.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * The path of a file Uri, or the media store's data column of a content Uri; "" when the Uri
     * names no file that the media store knows (for example another app's own provider).
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return "";
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every return and skips closing when the query
        // returned null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the column is absent.
                String path = index >= 0 ? cursor.getString(index) : null;
                return path != null ? path : "";
            }
        } catch (RuntimeException e) {
            // a provider without a data column
        }
        return "";
    }
}
