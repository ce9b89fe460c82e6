/*
 * Appends byte chunks to numbered .log files in the current hour's LogDirectory. It switches to a
 * new directory when the day or hour changes, and to a new file when the next chunk would exceed
 * the open file's capacity.
 */
package com.cytavel.hb.logoracle.consumer.file

import android.content.Context
import com.cytavel.hlog.LogChunk
import com.cytavel.hlog.LogFile

class LogFileWriter(private val context: Context) {
    companion object {
        private const val LOG_SUFFIX = ".log"
        private const val MAX_FILE_SIZE = 1024 * 512
    }

    private var directory: LogDirectory? = null
    private var writer: LogFile? = null

    fun write(data: ByteArray) {

        // The old writer is closed and dropped before the directory is replaced, so the next chunk
        // opens a file in the new hour's directory.
        if (directory == null || directory!!.hasVersionChanged()) {
            writer?.close()
            writer = null
            directory = LogDirectory(context)
        }

        // Without a working directory the chunk is silently dropped.
        val workingDirPath = directory?.getWorkingDir() ?: return

        try {
            if (writer == null) {
                // Names the file after countLogFiles: an empty directory gives 1.log, and one
                // holding 1.log and 2.log gives 2.log.
                writer = LogFile("$workingDirPath/${directory?.countLogFiles()}$LOG_SUFFIX", MAX_FILE_SIZE)
            }
            writer?.let {
                if (it.writtenSize() + data.size > it.capacity()) {

                    try {
                        writer?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // With only 1.log present and full, the count is 1 and the next file is 2.log;
                    // MAX_FILE_SIZE is 1024 * 512 = 524288 bytes.
                    writer = LogFile("$workingDirPath/${directory?.countLogFiles()!! + 1}$LOG_SUFFIX",
                            MAX_FILE_SIZE)
                }
                writer?.write(LogChunk(data))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
