/*
 * Sends the ads SDK's messages to logcat. Each method picks a priority and uses the given tag or
 * the default, and the top-level functions forward to these methods.
 */
package com.cytavel.ads.ext

import android.util.Log

/**
 * Log of the ads SDK: every line goes to logcat under the tag given (default "HBAndroidMobileAds").
 */
object AdLog {
    const val TAG = "HBAndroidMobileAds"

    @JvmStatic
    @JvmOverloads
    fun log(msg: Any?, tag: String = TAG) {
        // A Throwable goes to warn with its stack trace. Anything else goes to info as its
        // toString, so a null message logs "null".
        if (msg is Throwable) Log.w(tag, msg) else Log.i(tag, msg.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun b(msg: Any?, tag: String = TAG) = log(msg, tag)

    @JvmStatic
    @JvmOverloads
    fun d(msg: Any?, tag: String = TAG) {
        // Uses toString, so a null message is logged as "null".
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun debug(msg: Any?, tag: String = TAG) = d(msg, tag)

    @JvmStatic
    @JvmOverloads
    fun w(msg: Any?, tag: String = TAG) {
        Log.w(tag, msg.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun e(msg: Any?, tag: String = TAG) {
        Log.e(tag, msg.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun error(msg: Any?, tag: String = TAG) = e(msg, tag)

    @JvmStatic
    fun logError(t: Throwable?) {
        // Logs under the default tag with the stack trace. A null throwable gives an empty
        // message.
        Log.e(TAG, t?.toString().orEmpty(), t)
    }
}

/**
 * The top-level functions always log under the default tag, except logd, which takes its own tag.
 */
fun log(msg: Any?) = AdLog.log(msg)

fun adLog(msg: Any?) = AdLog.log(msg)

fun logD(msg: Any?) = AdLog.d(msg)

fun logInfo(msg: Any?) = AdLog.log(msg)

fun logError(msg: Any?) = AdLog.e(msg)

@JvmName("logThis")
fun Any?.log() = AdLog.log(this)

@JvmName("logdThis")
fun Any?.logd(tag: String = AdLog.TAG) = AdLog.d(this, tag)

@JvmName("logvThis")
fun Any?.logv() = AdLog.d(this)

fun Throwable.toLog() = AdLog.logError(this)
