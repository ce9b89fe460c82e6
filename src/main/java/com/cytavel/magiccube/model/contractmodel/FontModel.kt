/*
 * Describes a font with string properties and resolves a Typeface through TypefaceCache, choosing
 * between two path fields.
 */
package com.cytavel.magiccube.model.contractmodel

import android.content.Context
import android.graphics.Typeface
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.util.TypefaceCache

class FontModel {
    @StringProperty
    var name: String? = null

    @StringProperty
    var style: String? = null
    @StringProperty var defaultPath: String? = null
    @StringProperty
    var path: String? = null

    @StringProperty
    var weight: String? = null

    @StringProperty
    var color: String? = null

    /**
     * A non-blank path wins; if path is null, empty or whitespace only, defaultPath is passed
     * instead, so a path of "  " falls back to defaultPath.
     */
    fun loadTypeface(context: Context): Typeface? {
        return if (path.isNullOrBlank()) {
            TypefaceCache.getTypeface(context, defaultPath)
        } else {
            TypefaceCache.getTypeface(context, path)
        }
    }
}
