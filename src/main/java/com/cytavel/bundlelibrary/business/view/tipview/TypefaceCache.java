/*
 * Loads typefaces from the app's assets and keeps them in a process-wide table keyed by asset
 * path, so each font file is read once.
 */
package com.cytavel.bundlelibrary.business.view.tipview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public final class TypefaceCache {

    private static final String TAG = "Typefaces";

    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    private TypefaceCache() {
    }

    public static Typeface getTypeface(Context context, String assetPath) {
        // Holding the lock across the check and the put means concurrent callers for the same path
        // create the typeface only once. A failed load is logged, not cached, and returns null, so
        // a later call tries again.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
