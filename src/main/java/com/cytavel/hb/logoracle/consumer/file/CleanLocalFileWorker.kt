/*
 * WorkManager job that deletes old day directories from the log root. A subdirectory named by a
 * day-start millisecond value is removed with its contents once it is at least the configured age
 * behind today's start. Plain files and non-numeric names are skipped. The job reports success
 * whatever happens, so it is never retried.
 */
package com.cytavel.hb.logoracle.consumer.file

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cytavel.hb.logoracle.service.LogClock
import java.io.File

class CleanLocalFileWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {

        @JvmStatic
        val cleanTimeKey = "CLEAN_LOCAL_FILE_TIME"

    }

    override fun doWork(): Result {

        val context = applicationContext
        // The age limit is in milliseconds and defaults to 7 * 24 * 60 * 60 * 1000 = 604800000.
        // Constructing LogDirectory also creates the current hour directory, and its root is null
        // when no location could be prepared.
        val cleanTimeValue = inputData.getLong(cleanTimeKey, 7 * 24 * 60 * 60 * 1000L)
        val rootDirPath = LogDirectory(context).getLogRootDir()

        if (rootDirPath != null) {
            try {
                File(rootDirPath).listFiles()?.let { files ->

                    for (file in files) {
                        try {
                            if (!file.isFile) {
                                val timeStamp = file.name.toLong()
                                // With the default limit, a directory named for the day start
                                // exactly seven days back differs by 604800000 and is deleted; one
                                // six days back is kept.
                                if (LogClock.todayStartMillis() - timeStamp >= cleanTimeValue) {
                                    deleteRecursively(file)
                                }
                            }
                        } catch (e: Exception) {
                            //ignore
                        }
                    }
                }
            } catch (e: Exception) {
                //ignore
            }
        }
        return Result.success()
    }


    /**
     * Children go first because File.delete fails on a directory that still has entries.
     */
    private fun deleteRecursively(file: File) {
        try {
            if (file.isDirectory) {
                file.listFiles()?.let { files ->
                    for (child in files) {
                        deleteRecursively(child)
                    }
                }
            }
            file.delete()
        } catch (e: Exception) {
            //ignore
        }
    }
}
