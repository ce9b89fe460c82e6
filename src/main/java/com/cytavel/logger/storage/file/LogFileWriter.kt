/*
 * Writes log bytes into size-capped files that are numbered inside the hourly folder chosen by
 * LogDirectory. Each append first checks whether the hour or date changed; if so, it closes the
 * open file and starts a fresh directory. It then opens or rolls the file and writes the data as a
 * LogChunk.
 */
package com.cytavel.logger.storage.file

import android.content.Context
import com.cytavel.hlog.LogChunk
import com.cytavel.hlog.LogFile

internal class LogFileWriter(private val context: Context) {

    private var directory: LogDirectory? = null
    private var currentFile: LogFile? = null

    /**
     * Append data to current file if need
     */
    fun append(data: ByteArray) {
        // check config changed
        if (directory == null || directory?.isConfigChanged() == true) {
            // Closing before replacing the directory keeps the old file from staying open after
            // the hour has changed.
            currentFile?.close()
            currentFile = null
            directory = LogDirectory(context)
        }
        // check dir path
        val dirPath = directory?.dirPath ?: return
        try {
            // check file
            if (currentFile == null) {
                // The file name comes from the file count, so an empty folder gives 1.log.
                currentFile =
                    LogFile(dirPath + '/' + directory?.fileCount + EXTENSION, MAX_FILE_SIZE)
            }

            // check file remain size
            val size = currentFile?.writtenSize() ?: return
            // Rolls over when the data would pass the capacity. For example, with 1.log near its
            // 1048576-byte cap, the count is 1 and the next file is 2.log.
            if (size + data.size > currentFile!!.capacity()) {
                try {
                    currentFile?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                currentFile =
                    LogFile(dirPath + '/' + (directory?.fileCount!! + 1) + EXTENSION, MAX_FILE_SIZE)
                // The device info header is written only into files opened by a rollover, not into
                // the first file of a folder.
                writeFileInfo()
            }
            currentFile?.write(LogChunk(data, 0, data.size))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun writeFileInfo() {
        val info = DeviceInfo(context)
        val infoData = info.getInfoMap().toString().toByteArray()
        currentFile?.write(LogChunk(infoData))
    }

    companion object {

        private const val MAX_FILE_SIZE = 1048576

        private const val EXTENSION = ".log"
    }

}
