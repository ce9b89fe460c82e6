/*
 * Sends filtered messages to Android logcat under the shared Logger tag, choosing the logcat
 * priority from the message level.
 */
package com.cytavel.component.logger.destination

import android.util.Log
import com.cytavel.component.logger.Logger
import com.cytavel.component.logger.model.LogLevel
import com.cytavel.component.logger.model.LogMsgModel

/**
 * 系统logcat printer
 *
 */
class LogcatPrinter(logLevel:LogLevel = LogLevel.DEBUG) : LogPrinter(logLevel) {
    /**
     * Defaults to the boxed multi-line layout; callers may replace it after construction.
     */
    override var formatter: LogFormatter = PrettyFormatter()
    override fun output(model: LogMsgModel) {
        val pretty = formatter?.format(model)
        // Uses the level after interceptors, and a null level writes nothing even though
        // formatting already ran.
        when (model.level) {
            LogLevel.VERBOSE -> Log.v(Logger.TAG, pretty)
            LogLevel.DEBUG -> Log.d(Logger.TAG, pretty)
            LogLevel.INFO -> Log.i(Logger.TAG, pretty)
            LogLevel.WARNING -> Log.w(Logger.TAG, pretty)
            LogLevel.ERROR -> Log.e(Logger.TAG, pretty)
            null -> {}
        }
    }
}
