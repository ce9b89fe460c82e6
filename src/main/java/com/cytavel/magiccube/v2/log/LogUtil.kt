/*
 * Debug-only logging helpers over android.util.Log. Every function except printBanner returns at
 * once unless CubeManager reports debug mode, and otherwise writes at the matching level under a
 * default tag. The log-prefixed variants default to a different tag and forward to debug, warn or
 * error, which check debug mode a second time.
 */
package com.cytavel.magiccube.v2.log

import android.util.Log
import com.cytavel.magiccube.v2.config.CubeManager

/**
 * Logs the receiver between two fixed border lines at debug level under a fixed tag, whether or
 * not debug mode is on.
 */
fun String.printBanner() {
    Log.d("HBAndroidDSLSDK", "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
    Log.d("HBAndroidDSLSDK", "║ $this")
    Log.d("HBAndroidDSLSDK", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
}

fun verbose(message: String, tag: String = "HBAndroidDSLSDK") {
    if (!CubeManager.isDebugMode()) return

    Log.v(tag, message)
}

/**
 * Also prints the stack trace to standard error. A null throwable prints nothing there but still
 * logs the text null.
 */
fun verboseThrowable(e: Throwable?, tag: String = "WUKONG") {
    if (!CubeManager.isDebugMode()) return

    e?.printStackTrace()
    Log.v(tag, "Throwable Exception: " + e)
}

fun debug(message: String, tag: String = "HBAndroidDSLSDK") {
    if (!CubeManager.isDebugMode()) return

    Log.d(tag, message)
}

/**
 * Forwards under its own default tag; debug repeats the debug-mode check.
 */
fun logDebug(message: String, tag: String = "WUKONG") {
    if (!CubeManager.isDebugMode()) return

    debug(message, tag)
}

fun logWarning(message: String, tag: String = "WUKONG") {
    if (!CubeManager.isDebugMode()) return

    warn(message, tag)
}

fun logError(message: String, tag: String = "WUKONG") {
    if (!CubeManager.isDebugMode()) return

    // This resolves to the same-package error function above, not Kotlin's throwing error(),
    // because same-package declarations take precedence over default imports.
    error(message, tag)
}

fun info(message: String, tag: String = "HBAndroidDSLSDK") {
    if (!CubeManager.isDebugMode()) return

    Log.i(tag, message)
}

fun warn(message: String, tag: String = "HBAndroidDSLSDK") {
    if (!CubeManager.isDebugMode()) return

    Log.w(tag, message)
}

fun error(message: String, tag: String = "HBAndroidDSLSDK") {
    if (!CubeManager.isDebugMode()) return

    Log.e(tag, message)
}
