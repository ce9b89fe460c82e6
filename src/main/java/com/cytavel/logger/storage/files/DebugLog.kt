/*
 * Forwards messages to android.util.Log at the matching level only while the debug flag is on. The
 * flag starts false, so nothing is written until setDebug(true) is called.
 */
package com.cytavel.logger.storage.files

import android.util.Log

internal object DebugLog {
    private var isDebug = false

    fun d(tag: String, msg: String) {
        if (isDebug)
            Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (isDebug)
            Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        if (isDebug)
            Log.e(tag, msg)
    }

    fun w(tag: String, msg: String) {
        if (isDebug)
            Log.w(tag, msg)
    }

    fun v(tag: String, msg: String) {
        if (isDebug)
            Log.v(tag, msg)
    }


    fun setDebug(debug: Boolean) {
        isDebug = debug
    }


}
