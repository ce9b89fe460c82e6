package com.cytavel.logger.storage.files

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LogCleaner {

    companion object Cleaner {

        private const val TAG = "HelloLogExtension"

        /**
         * Runs once on a fresh IO scope after the delay; nothing cancels it, and every failure,
         * including a non-numeric time or maxSizeMb, is logged and swallowed rather than thrown.
         */
        fun scheduleCleanup(context: Context?, time: String, maxSizeMb: String?, delay: Long, onExceedSizeCallback: (Long) -> Unit = {}) {
            CoroutineScope(Dispatchers.IO).launch {
                delay(delay)
                try {
                    val rootDirectory = context?.getExternalFilesDir("HelloLogRetrieve")
                    if (rootDirectory != null && rootDirectory.isDirectory) {
                        // The retention is in days, converted to milliseconds: time "7" makes 7 *
                        // 86,400,000 = 604,800,000 ms before now the cut-off.
                        val thresholdTime = System.currentTimeMillis() - (time.toLong() * 24 * 60 * 60 * 1000)
                        // Expired files go first, so the size trim below only counts what survived
                        // the age check.
                        deleteExpired(rootDirectory, thresholdTime)
                        // A null limit falls back to 200 MB; a non-numeric one throws and is
                        // caught below.
                        val lastThresholdTime = maxSizeMb?.toLong() ?: 200

                        trimToSize(rootDirectory, lastThresholdTime, onExceedSizeCallback)
                    } else {
                        Log.e("HelloLogExtension", "Invalid directory or context is null")
                    }
                } catch (e: Exception) {
                    Log.e("HelloLogExtension", "Error deleting old files: ${e.message}", e)
                }
            }
        }

        /**
         * Deletes expired files and empty directories.
         *
         * @param directory The root directory to scan.
         * @param expiryTime The threshold timestamp.
         */
        private fun deleteExpired(directory: File, expiryTime: Long) {
            // A null listing, from an unreadable or vanished directory, is treated as having no
            // children.
            directory.listFiles()?.forEach { child ->
                if (child.isDirectory) {
                    deleteExpired(child, expiryTime)
                } else if (child.isFile) {
                    val lastModifiedTime = child.lastModified()
                    DebugLog.d(TAG, "lastModified = $lastModifiedTime,expiryTime = $expiryTime")

                    // Only files strictly older than the cut-off are removed; a failed delete is
                    // logged and the walk goes on.
                    if (lastModifiedTime < expiryTime) {
                        if (child.delete()) {
                            DebugLog.d(TAG, "Deleted: ${child.absolutePath}")
                        } else {
                            DebugLog.d(TAG, "Failed to delete: ${child.absolutePath}")
                        }
                    }
                }
            }

            // Delete the directory if it is empty
            if (directory.listFiles()?.isEmpty() != false) {
                if (directory.delete()) {
                    DebugLog.d(TAG, "Deleted empty directory: ${directory.absolutePath}")
                } else {
                    DebugLog.d(TAG, "Failed to delete directory: ${directory.absolutePath}")
                }
            }
        }

        /**
         * Cleans up log files to keep the total size under a specified limit (in MB).
         * Optionally invokes a callback if the total size exceeds the limit.
         *
         * @param directory The root directory containing log files.
         * @param maxSizeMB Maximum allowed total size in MB.
         * @param onExceedSizeCallback Callback invoked with the total size if it exceeds the limit.
         */
        private fun trimToSize(directory: File, maxSizeMB: Long = 200L, onExceedSizeCallback: (Long) -> Unit = {}) {
            if (!directory.exists() || !directory.isDirectory) {
                DebugLog.d(TAG, "Directory does not exist or is not a directory.")
                return
            }

            // Oldest first, so the trim below removes the least recent logs.
            val logFiles = listLogFiles(directory).sortedWith(ModifiedTimeComparator)

            if (logFiles.isEmpty()) {
                DebugLog.d(TAG, "No log files found.")
                return
            }

            var totalSize = logFiles.sumOf { it.length() }

            // 200 MB gives 200 * 1024 * 1024 = 209,715,200 bytes.
            val maxSizeBytes = maxSizeMB * 1024 * 1024

            if (totalSize > maxSizeBytes) {
                // Invoke callback with total size in bytes
                onExceedSizeCallback(totalSize)
                DebugLog.d(TAG, "Total size exceeds $maxSizeMB MB. Starting cleanup...")

                for (file in logFiles) {
                    if (totalSize <= maxSizeBytes) break
                    DebugLog.d(TAG, "Deleting file: ${file.name}, size: ${file.length() / (1024 * 1024)} MB")
                    // The size is subtracted before the delete is tried, so a failed delete still
                    // counts as freed and the loop may stop while the disk stays over the limit.
                    totalSize -= file.length()

                    if (file.delete()) {
                        DebugLog.d(TAG, "Successfully deleted file: ${file.name}")
                    } else {
                        DebugLog.d(TAG, "Failed to delete file: ${file.name}")
                    }
                }
            }

            // Measured again from disk, so this figure reflects deletes that really happened.
            val remainingSize = logFiles.filter { it.exists() }.sumOf { it.length() }
            DebugLog.d(TAG, "Remaining total size: ${remainingSize / (1024 * 1024)} MB")
        }

        /**
         * Recursively lists all log files in a directory.
         *
         * @param directory The directory to scan.
         * @return A list of `File` objects representing log files.
         */
        private fun listLogFiles(directory: File): List<File> {
            return mutableListOf<File>().apply {
                directory.listFiles()?.forEach { file ->
                    if (file.isDirectory) {
                        // Nested folders are flattened, so the trim treats every file the same no
                        // matter how deep it sits.
                        addAll(listLogFiles(file))
                    } else if (file.isFile) {
                        add(file)
                    }
                }
            }
        }

        /**
         * Comparator for sorting files by their last modified time in ascending order.
         */
        private object ModifiedTimeComparator : java.util.Comparator<File> {
            override fun compare(file1: File, file2: File): Int {
                // Files that vanish report 0 from lastModified() and so sort first.
                return compareValues(file1.lastModified(), file2.lastModified())
            }
        }
    }

}
