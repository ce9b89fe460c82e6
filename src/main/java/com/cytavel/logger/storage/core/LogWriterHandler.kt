/*
 * Consumes queued MSG_WRITE messages on the logging thread and appends each one as a timestamped
 * line through a lazily created LogFileWriter. It resolves the log directory on demand from
 * HelloLogCore and does nothing while that directory is missing.
 */
package com.cytavel.logger.storage.core

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.cytavel.logger.storage.file.LogFileWriter
import java.util.Date

/**
 * Real time log writer handler
 */
internal class LogWriterHandler(
    looper: Looper,
    private val logCore: HelloLogCore
) :
    Handler(looper) {

    private val sinkLock = Any()
    private var sink: LogFileWriter? = null

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        try {
            /**
             * try prepare log dir, store log file to local disk
             */
            if (logCore.logDir == null) {
                // Retries on each message until external storage is available, so messages sent
                // before then are dropped rather than buffered.
                logCore.prepareLogDir()
            }
            val logDir = logCore.logDir
            val dateFormat = HelloLogCore.dateFormat
            if (msg.what == HelloLogCore.MSG_WRITE && logDir != null) {
                val now = System.currentTimeMillis()
                val item = msg.obj as HelloLogCore.LogItem
                // Each line is the formatted time, then " -> " and the message, ending in a
                // newline; the tag is not included.
                val realText = dateFormat.format(Date(now)) + " -> " + item.msg + "\n"
                synchronized(sinkLock) {
                    try {
                        // The writer is built once and reused. If the context is still null, sink
                        // stays null and the line is discarded without an error.
                        if (null == sink) {
                            try {
                                sink = logCore.context?.let {
                                    LogFileWriter(it)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        val data = realText.toByteArray()
                        sink?.append(data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Throwable) {
            // Catches every Throwable so that a failing write cannot stop the looper, which would
            // end all later logging.
            e.printStackTrace()
        }
    }

    companion object
}
