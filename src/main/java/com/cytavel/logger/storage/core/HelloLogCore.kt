/*
 * Singleton entry point for real time logging that checks each tag and message and queues it as a
 * MSG_WRITE message for a LogWriterHandler. The handler runs on its own HandlerThread, created on
 * first use. Nothing can be written until init has stored a non-null application context, because
 * the handler needs it to resolve the log directory and to build the file writer. flush only asks
 * LogLifecycle to flush the current page and does not touch the queue.
 */
package com.cytavel.logger.storage.core

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import lifecycle.LogLifecycle

internal class HelloLogCore {

    /**
     * Stays null until prepareLogDir succeeds, and LogWriterHandler calls prepareLogDir again on
     * each message while it is still null.
     */
    var logDir: String? = null
    private var thread: HandlerThread? = null

    /**
     * Holds the application context rather than the caller's context, so the singleton does not
     * keep an Activity alive.
     */
    var context: Context? = null
        private set

    /**
     * Volatile so that the unsynchronized null check in ensureHandler sees a handler published by
     * another thread.
     */
    @Volatile
    var handler: Handler? = null

    /**
     * A null context returns early and leaves context unset, so later messages are queued but
     * never written.
     */
    fun init(contextParam: Context?) {
        if (contextParam == null)
            return
        // init lifecycle callback
        LogLifecycle.init(contextParam)
        // prepare dir
        context = contextParam.applicationContext
    }

    /**
     * Prepare Hello Log dir for real time log
     */
    fun prepareLogDir() {
        // Returns without setting logDir when there is no context or external storage, so the next
        // message tries again.
        val files = context?.getExternalFilesDir(null) ?: return
        if (files.exists().not()) return
        val logDir = File(files, "hellolog")
        if (logDir.exists().not()) {
            logDir.mkdirs()
        }
        this.logDir = logDir.path
    }

    /**
     * Returns without queuing anything for an empty tag or message, and never blocks the caller
     * because the write happens on the handler thread.
     */
    fun log(tag: String, msg: String) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
            return
        }
        // just pick up message max length
        // in that case, msg < 96 * 1024 B ~ 96KB
        if (msg.length * 2 > MAX_MESSAGE_LENGTH) {
            return
        }
        val handler = ensureHandler() ?: return
        Message.obtain(handler).let {
            it.what = MSG_WRITE
            it.obj = LogItem(tag, msg)
            it.sendToTarget()
        }
    }

    fun flush() {
        Log.d(TAG, "force sync fetch log to file")
        LogLifecycle.flushCurrentPage()
    }

    /**
     * Double-checked locking ensures only one HandlerThread and one LogWriterHandler are created,
     * even when several threads log at once.
     */
    private fun ensureHandler(): Handler? {
        if (handler == null) {
            synchronized(this) {
                if (handler == null) {
                    thread = HandlerThread("hellolog")
                    thread?.let {
                        it.start()
                        val looper = it.looper
                        handler = LogWriterHandler(looper, this)
                    }
                }
            }
        }
        return handler
    }

    /**
     * Carries the tag along, although LogWriterHandler only writes msg to the file.
     */
    internal class LogItem(val tag: String = "", val msg: String = "")

    companion object {

        const val TAG = "HelloLogExtension"

        /**
         * Max msg is 96kb
         */
        const val MAX_MESSAGE_LENGTH = 96 * 1024

        /**
         * Write real time log message
         */
        const val MSG_WRITE = 0x1

        private const val SECOND_MS = 1000L
        private const val MINUTE_MS = SECOND_MS * 60L
        private const val HOUR_MS = MINUTE_MS * 60L
        private const val DAY_MS = HOUR_MS * 24L

        /**
         * Singleton instance
         */
        @JvmStatic
        private val INSTANCE = HelloLogCore()

        @JvmStatic
        val instance: HelloLogCore
            get() {
                return INSTANCE
            }

        @JvmStatic
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd/HH:mm:ss")

        /**
         * The single shared instance used by LogWriterHandler to stamp each line, always on the
         * handler thread.
         */
        @JvmStatic
        val dateFormat: SimpleDateFormat
            get() {
                return DATE_FORMAT
            }

        @JvmStatic
        private val EMPTY_FORMAT = SimpleDateFormat("")

        @JvmStatic
        val emptyFormat: SimpleDateFormat
            get() {
                return EMPTY_FORMAT
            }

        @JvmStatic
        private val EMPTY_FORMAT2 = SimpleDateFormat("")

        @JvmStatic
        val emptyFormat2: SimpleDateFormat
            get() {
                return EMPTY_FORMAT2
            }

    }
}
