/*
 * Starts a single shared HandlerThread lazily on the first getLooper call and gives its looper to
 * every background-thread player.
 */
package com.cytavel.ads.widget.video

import android.os.HandlerThread
import android.os.Looper

object PlaybackLooperHolder {
        private val handlerThread: HandlerThread by lazy {
                HandlerThread("HBAdsAsyncPlayerHandlerThread").apply { start() }
        }

        fun getLooper(): Looper {
                return handlerThread.looper
        }
}
