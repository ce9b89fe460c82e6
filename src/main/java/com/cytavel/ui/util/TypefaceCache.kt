/*
 * Loads typefaces from assets by the path a TypefacesType gives and keeps each one in a shared
 * map, so a path is read only once.
 */
package com.cytavel.ui.util

import android.content.Context
import android.graphics.Typeface
import com.cytavel.ui.model.entity.TypefacesType
import java.util.Hashtable

object TypefaceCache {
    private val cache = Hashtable<String, Typeface?>()
    fun loadTypeface(c: Context, typefacesType: TypefacesType): Typeface? {
        return loadTypefaceFromPath(c, typefacesType.getPath())
    }

    private fun loadTypefaceFromPath(context: Context, path: String): Typeface? {
        synchronized(cache) {
            // A failed load stores nothing, so later calls retry it; the lock keeps two threads
            // from loading one path together.
            if (!cache.containsKey(path)) {
                try {
                    cache[path] = Typeface.createFromAsset(context.assets, path)
                } catch (e: Exception) {
                    return null
                }
            }
            return cache[path]
        }
    }
}
