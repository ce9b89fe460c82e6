/*
 * bindValue takes the binding path, which may be null, and the binder that resolves it.
 */
package com.cytavel.magiccube.v2

import com.cytavel.magiccube.v2.binding2.ModelBinder

/** A text input widget whose input node runs the action bound at a path (on change, or once typing pauses). */
interface IEditTextWidget {
    fun bindValue(path: String?, binding: ModelBinder)
}
