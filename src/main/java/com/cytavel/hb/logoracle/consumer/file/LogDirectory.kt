/*
 * Picks and creates the directory for the current hour's log files, laid out as
 * root/dayStartMillis/hour. The root is hb_ride_log in the app's external files dir, or in the
 * cache dir when that fails. The constructor fixes the day and hour once, and hasVersionChanged
 * tells callers such as LogFileWriter when a new instance is due. countLogFiles supplies the file
 * numbering, and zipLogs packs matching entries of a root directory into one archive.
 */
package com.cytavel.hb.logoracle.consumer.file

import android.content.Context
import com.cytavel.hb.logoracle.service.LogClock
import com.cytavel.publicbundle.logger.AppLogger
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogDirectory(context: Context) {

    companion object {
        private const val DIR_NAME = "hb_ride_log"
    }

    /**
     * The day start and the hour the working directory was made for; hasVersionChanged compares
     * against them.
     */
    private val dayStartMillis: Long = LogClock.todayStartMillis()
    private val hour: Int = LogClock.currentHour()
    /**
     * Set only as a side effect of a successful prepareDir; stays null when neither location could
     * be created.
     */
    private var workingDir: String? = null
    /**
     * The hb_ride_log directory itself, without the day and hour part; this is what
     * CleanLocalFileWorker scans.
     */
    private var logRootDir: String? = null

    init {
        val subDir = "/$dayStartMillis/$hour"

        //try to create the log file in the  externalFilesDir
        val externalFilesDir = context.getExternalFilesDir(DIR_NAME)
        var available = if (externalFilesDir != null) {
            prepareDir("${externalFilesDir.absolutePath}$subDir")
        } else {
            false
        }

        //external is not avaiable. create the logs in the cache dir.
        val cacheDir = if (!available) {
            File(context.cacheDir, DIR_NAME).also {
                available = prepareDir("${it.absolutePath}$subDir")
            }
        } else {
            null
        }

        if (!available) {
            //still not available
            workingDir = null
        } else {
            // cacheDir is non-null only when the cache fallback succeeded, so in that case it
            // takes precedence over the external root.
            logRootDir = cacheDir?.absolutePath ?: externalFilesDir?.absolutePath
        }
    }


    fun getLogRootDir(): String?{
        return logRootDir;
    }


    fun getWorkingDir(): String? {
        return workingDir
    }

    /**
     * 准备目录，并保存为workingDirPath
     *
     * @param path 路径
     * @return 是否成功
     */
    private fun prepareDir(path: String?): Boolean {
        if (path == null || path.isEmpty()) return false
        val dir = File(path)
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                AppLogger.debug("Failed to create the working directory. path = $path")
                return false
            }
        }
        this.workingDir = path
        return true
    }

    /**
     * 判断版本号是否已经更新
     *
     * @return 是否已更新
     */
    fun hasVersionChanged(): Boolean {
        // True once the clock has moved to another day or hour since construction, e.g. an
        // instance built at hour 9 and checked at hour 10.
        return LogClock.todayStartMillis() != dayStartMillis || LogClock.currentHour() != hour
    }

    /**
     * 统计日志文件数
     *
     * @return 日志文件数.
     */
    fun countLogFiles(): Int? {
        // Null without a working directory. Otherwise this is the count of every entry, not only
        // .log files, and an empty or unlistable directory counts as 1, so an empty directory and
        // one holding a single file both give 1.
        return workingDir?.let { dir ->
            File(dir).listFiles()?.takeIf { it.isNotEmpty() }?.size ?: 1
        }
    }


    /**
     * Returns false when no entry of rootPath matches the filter or when any step throws. Each
     * match is added recursively with names relative to rootPath, and the stream is closed in
     * finally on both paths.
     */
    fun zipLogs(rootPath: String, zipFilePath: String, fileFilter: FileFilter): Boolean {

        try {
            val rootDir = File(rootPath)
            val files = rootDir.listFiles(fileFilter)
            if (files.isNullOrEmpty()) return false

            var zipStream: ZipOutputStream? = null
            try {
                zipStream = ZipOutputStream(FileOutputStream(zipFilePath))
                for (file in files) {
                    addToZip(file, "", zipStream)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            } finally {
                try {
                    zipStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * 添加文件到zip
     */
    private fun addToZip(file: File, parent: String, zipStream: ZipOutputStream) {
        // Entry names use / separators, e.g. a.log inside directory d becomes d/a.log. Directories
        // get no entry of their own, so empty ones are absent from the archive.
        val entryName = if (parent.isNotEmpty()) {
            "$parent/${file.name}"
        } else {
            file.name
        }

        if (!file.isDirectory) {
            val buffer = ByteArray(1024)
            val fis = FileInputStream(file)
            zipStream.putNextEntry(ZipEntry(entryName))
            var length: Int
            while (fis.read(buffer).also { length = it } > 0) {
                zipStream.write(buffer, 0, length)
            }
            zipStream.closeEntry()
            fis.close()
        } else {
            val files = file.listFiles()
            if (files != null) {
                for (child in files) {
                    addToZip(child, entryName, zipStream)
                }
            }
        }
    }


}
