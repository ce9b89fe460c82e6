/*
 * Process-wide LruCache of up to 30 StyleModel entries keyed by URL, locked on the cache for each
 * access; isValid is false for URLs with no entry.
 */
package com.cytavel.magiccube.v2

import android.util.LruCache
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.util.runSafely

object StyleCache {

    private val cache = LruCache<String, StyleModel>(30)

    fun isValid(url: String): Boolean {
        return getModel(url)?.isValidViewModel ?: false
    }

    fun getModel(url: String): StyleModel? = synchronized(cache) {
        try {
            cache[url]
        } catch (exception: Throwable) {
            exception.printStackTrace()
            null
        }
    }

    fun cacheModel(url: String, model: StyleModel) {
        // Invalid models are dropped, so any earlier entry for the same url stays cached.
        if (!model.isValidViewModel) {
            return
        }
        runSafely {
            synchronized(cache) {
                cache.put(url, model)
            }
        }
    }

    fun evict(url: String) {
        runSafely {
            synchronized(cache) {
                cache.remove(url)
            }
        }
    }
}
