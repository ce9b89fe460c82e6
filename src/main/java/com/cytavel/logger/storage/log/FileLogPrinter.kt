package com.cytavel.logger.storage.log

import com.cytavel.android.component.logger.core.AbstractLogger
import java.util.Date

/**
 * Routes every log call to a shared AsyncLogWriter, ignoring the level and the throwable, and
 * always reports itself as file logging.
 */
class FileLogPrinter : AbstractLogger() {

    private val lock = ByteArray(0)
    private var sink: AsyncLogWriter? = null

    override fun printLog(level: Int, tag: String, message: String, throwable: Throwable?) {
        writeLog(tag, message)
    }

    private fun writeLog(tag: String, message: String) {
        val date = formatDate(Date())
        // Double-checked on lock so that only one AsyncLogWriter is created under concurrent
        // calls.
        if (null == sink) {
            synchronized(lock) {
                if (null == sink) {
                    sink = AsyncLogWriter()
                }
            }
        }
        // Each line holds the date, tag and message, separated by wide runs of spaces.
        sink!!.write("$date       $tag       $message\n")
    }

    override fun isFileLogging(): Boolean {
        return true
    }

}
