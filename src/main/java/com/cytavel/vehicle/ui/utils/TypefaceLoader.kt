/*
 * Loads Typeface objects from app assets and caches them by asset path for the life of the
 * process. All access holds the cache's lock, so each path is created at most once. A failed load
 * is logged and returns null, and it is not cached, so the next call tries again.
 */
package com.cytavel.vehicle.ui.utils

import android.content.Context
import android.graphics.Typeface

import com.cytavel.publicbundle.logger.AppLogger

import java.util.Hashtable

/**
 * 对Typeface对象的加载，缓存
 */
object TypefaceLoader {

    private const val TAG = "TypefacesTools"
    private val typefaceCache = Hashtable<String, Typeface>()

    fun getDefaultTypeface(context: Context): Typeface? {
        return loadTypeface(context, "fonts/DIN_Alternate_Bold.ttf")
    }

    fun loadTypeface(context: Context, assetPath: String): Typeface? {
        synchronized(typefaceCache) {
            if (!typefaceCache.containsKey(assetPath)) {
                try {
                    val t = Typeface.createFromAsset(context.assets, assetPath)
                    typefaceCache[assetPath] = t
                } catch (e: Exception) {
                    AppLogger.e(TAG, "Could not get typeface '$assetPath' because " + e.message)
                    return null
                }

            }
            return typefaceCache[assetPath]
        }
    }
}
