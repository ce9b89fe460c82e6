package com.cytavel.ads.loader

import android.content.Context

object DispatcherFactory {
    fun create(context: Context) : Dispatcher2 {
        // Always returns a new DefaultDispatcher, so no state is shared between callers.
        return DefaultDispatcher(context)
    }
}
