/*
 * Contract for a context-driven component with start, stop, pause, resume and destroy calls, an
 * enabled check, and listeners told of start, stop, success or error.
 */
package com.cytavel.platform.buildinfo

import android.content.Context

interface PlatformController {

    fun start(context: Context)

    fun stop()

    fun pause()

    fun resume()

    fun destroy()

    fun isEnabled(): Boolean

    fun init(context: Context)

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    interface Listener {

        fun onSuccess()

        fun onStart()

        fun onStop()

        fun onError()
    }
}
