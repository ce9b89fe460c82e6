/*
 * Creates insert loaders, returning a new InsertLoader behind the InsertLoadable interface, with a
 * load listener that defaults to null.
 */
package com.cytavel.magiccube.loader

import android.content.Context
import com.cytavel.magiccube.loader.insert.InsertLoadListener
import com.cytavel.magiccube.loader.insert.InsertLoadable
import com.cytavel.magiccube.loader.insert.InsertLoader

object LoaderFactory {
    fun createInsert(context: Context, listener: InsertLoadListener? = null): InsertLoadable {
        return InsertLoader(context, listener)
    }
}
