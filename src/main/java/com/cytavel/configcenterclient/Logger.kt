/*
 * Forwards to android.util.Log through static helpers that Java can call as Logger.debug and the
 * rest, with the tag defaulting to ConfigCenterManager.TAG.
 */
package com.cytavel.configcenterclient

import android.util.Log

class Logger {

    companion object {

        /**
         * Read once when the companion object initializes, so later changes to
         * ConfigCenterManager.TAG are not seen.
         */
        private val TAG: String = ConfigCenterManager.TAG

        /**
         * Gates only debug, info and warn; error and wtf always log.
         */
        @JvmStatic
        internal var enabled = true

        @JvmStatic
        fun getTagName(): String {
            return TAG
        }


        @JvmStatic
        fun debug(tag: String = getTagName(), msg: String) {

            if (!enabled) {
                return
            }

            Log.d(tag, msg)
        }

        @JvmStatic
        fun info(tag: String = getTagName(), msg: String) {

            if (!enabled) {
                return
            }

            Log.i(tag, msg)
        }

        @JvmStatic
        fun warn(tag: String = getTagName(), msg: String) {

            if (!enabled) {
                return
            }

            Log.w(tag, msg)
        }

        @JvmStatic
        fun error(tag: String = getTagName(), msg: String) {

            Log.e(tag, msg)
        }

        @JvmStatic
        fun wtf(tag: String = getTagName(), msg: String) {
            Log.wtf(tag, msg)
        }
    }
}
