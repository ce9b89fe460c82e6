/*
 * Implements the router library's Debugger.Logger by sending its messages to the Android log under
 * the tag Router.
 */
package com.cytavel.router

import android.util.Log
import com.sankuai.waimai.router.core.Debugger

/**
 * Passes the router's own messages (route results, failures) to the Android log.
 */
class RouterMonitorAdapter : Debugger.Logger {
    override fun d(msg: String, vararg args: Any?) {
        Log.d(TAG, format(msg, args))
    }

    override fun w(msg: String, vararg args: Any?) {
        Log.w(TAG, format(msg, args))
    }

    override fun e(msg: String, vararg args: Any?) {
        Log.e(TAG, format(msg, args))
    }

    override fun fatal(t: Throwable) {
        // The throwable goes to the log with its stack trace.
        Log.e(TAG, "router error", t)
    }

    /**
     * With no arguments the message is logged as it is, so a text such as 100% is not read as a
     * format.
     */
    private fun format(msg: String, args: Array<out Any?>): String =
        if (args.isEmpty()) msg else String.format(msg, *args)

    private companion object {
        const val TAG = "Router"
    }
}
