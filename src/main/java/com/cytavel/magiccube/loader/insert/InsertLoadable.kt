/*
 * Declares the single load entry point; it returns nothing, so any result travels through the
 * listener.
 */
package com.cytavel.magiccube.loader.insert

import com.cytavel.magiccube.loader.DialogParams

/** Loads the template dialog that the params name and reports it to the loader's listener (InsertLoader). */
interface InsertLoadable {
    fun load(params: DialogParams)
}
