/*
 * Loads fonts from the app's assets as <fontName>.ttf and keeps each one in a concurrent map keyed
 * by that name.
 */
package com.cytavel.magiccube.util

import android.content.Context
import android.graphics.Typeface
import com.cytavel.magiccube.v2.log.logError
import java.util.concurrent.ConcurrentHashMap

object TypefaceCache {
    private val typefaceCache = ConcurrentHashMap<String, Typeface>()

    fun getTypeface(context: Context, fontName: String?): Typeface? {
        if (fontName.isNullOrBlank()) return null

        typefaceCache[fontName]?.let { return it }

        // A failed load is logged and returns null without being cached, so the next call tries
        // the asset again.
        return runCatching {
            val typeface = Typeface.createFromAsset(
                context.assets,
                "$fontName.ttf"
            )
            typefaceCache[fontName] = typeface
            typeface
        }.onFailure { t ->
            logError("$t")
        }.getOrNull()
    }
}
