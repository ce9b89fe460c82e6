/*
 * Hands out a Dispatcher, always a new DefaultDispatcher for the given context.
 */
package com.cytavel.ads.loader

import android.content.Context

object DispatcherFactory {
    fun create(context: Context) : Dispatcher {
        return DefaultDispatcher(context)
    }
}
