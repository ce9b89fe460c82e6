/*
 * Maps each font constant to its asset path, which getPath returns.
 */
package com.cytavel.ui.model.entity

/**
 * The app's own fonts, each an asset under fonts/ that TypefaceCache loads.
 */
enum class TypefacesType(private val path: String) {
    DIN_ALTERNATE("fonts/DIN_Alternate_Bold.ttf");

    fun getPath(): String = path
}
