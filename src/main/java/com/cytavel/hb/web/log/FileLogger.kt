/*
 * Logs messages at four levels to logcat and, once init has run, also appends each one as a JSON
 * line to a file under the given work path. Each level method goes through log, which always
 * prints to logcat and, when enabled, hands a LoggerModel to one background thread, so file lines
 * keep the order of the calls. RealmLogActivity parses lines of a file with the same name back
 * into LoggerModel.
 */
package com.cytavel.hb.web.log

import android.util.Log
import com.google.gson.Gson
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object FileLogger {
    private const val LEVEL_DEBUG = Log.DEBUG
    private const val LEVEL_INFO = Log.INFO
    private const val LEVEL_WARN = Log.WARN
    private const val LEVEL_ERROR = Log.ERROR
    private const val TAG = "HbWebContainer"
    private val started = AtomicBoolean(false)
    private val enabled = AtomicBoolean(false)
    private var logFile: File? = null
    private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
    private val gson: Gson by lazy { Gson() }

    /**
     * time is taken when the model is built on the caller's thread, not when the line is written.
     */
    data class LoggerModel(val type: Int, val tag: String, val content: String, val time: Long = System.currentTimeMillis())

    fun init(workPath: String) {
        /**
         * Only the first init takes effect; later calls keep the first path and do not truncate
         * again.
         */
        if (started.compareAndSet(false, true)) {
            this.logFile = File(workPath, "/1.log")
            // Empties any log left from an earlier run.
            logFile?.writeText("")

            // Set only after the file is ready, so no write is queued before truncation.
            enabled.compareAndSet(false, true)
        }
    }

    fun debug(tag: String, content: String) {
        log(LEVEL_DEBUG, tag, content)
    }

    fun info(tag: String, content: String) {
        log(LEVEL_INFO, tag, content)
    }

    fun warn(tag: String, content: String) {
        log(LEVEL_WARN, tag, content)
    }

    fun error(tag: String, content: String) {
        log(LEVEL_ERROR, tag, content)
    }

    private fun log(level: Int, tag: String, content: String) {
        if (enabled.get()) {
            writeAsync(LoggerModel(level, tag, content))
        }
        // Logcat output happens whether or not file logging is enabled, under the fixed TAG with
        // the caller's tag as a prefix.
        Log.println(level, TAG, "$tag: $content")
    }

    private fun writeAsync(model: LoggerModel) {
        try {
            executor.execute {
                writeToFile(model)
            }
        } catch (ignore: Exception) {

        }
    }

    private fun writeToFile(model: LoggerModel) {
        val json = gson.toJson(model)
        try {
            // Write errors are ignored, and a null logFile skips writing.
            logFile?.appendText(json + "\n")
        } catch (ignore: Exception) {
        }
    }
}
