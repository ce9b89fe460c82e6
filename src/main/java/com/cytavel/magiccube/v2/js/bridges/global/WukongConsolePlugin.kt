/*
 * Registers a console object in each script context the plugin is set up for. Each method joins
 * its arguments with spaces and writes one Android log line at the matching level. Closing a
 * context needs no cleanup.
 */
package com.cytavel.magiccube.v2.js.bridges.global

import android.util.Log
import com.quickjs.JSContext
import com.quickjs.Plugin

/** Gives each script context a console whose log, info, warn and error lines go to the Android log under "WUKONG". */
class WukongConsolePlugin : Plugin() {

    override fun setup(context: JSContext) {
        context.addJavascriptInterface(Console(), "console")
    }

    override fun close(context: JSContext) {
    }

    class Console {
        fun log(vararg args: Any?) {
            Log.d(TAG, join(args))
        }

        fun info(vararg args: Any?) {
            Log.i(TAG, join(args))
        }

        fun warn(vararg args: Any?) {
            Log.w(TAG, join(args))
        }

        fun error(vararg args: Any?) {
            Log.e(TAG, join(args))
        }

        /**
         * Each argument is rendered with its toString, so a null argument shows as the text null.
         */
        private fun join(args: Array<out Any?>) = args.joinToString(" ")
    }

    companion object {
        private const val TAG = "WUKONG"
    }
}
