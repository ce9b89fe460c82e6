/*
 * Picks an hourly log directory named after appKey and appVersion, with the date on the outer
 * level and the hour inside it. External storage is tried first, then cacheDir. isConfigChanged
 * tells LogFileWriter when the date or hour has moved on, so it can build a new instance.
 */
package com.cytavel.logger.storage.file

import android.content.Context
import com.cytavel.logger.storage.files.DateUtils
import java.io.File

internal class LogDirectory(context: Context) {

    companion object {
        const val DIR_NAME = "HelloLogRetrieve"
    }

    private val appKey: String
    private val appVersion: Int

    var dirPath: String? = null
        private set

    var logDir: String? = null
        private set

    init {
        appKey = DateUtils.getTodayDate()
        appVersion = DateUtils.getCurrentHour()
        val dirName = "$appKey/$appVersion"

        var dir: File? = context.getExternalFilesDir(DIR_NAME)
        // With external storage missing, dir is null and the cacheDir fallback is used.
        var prepared = if (dir != null) tryUseDir(dir.absolutePath + "/" + dirName) else false
        if (!prepared) {
            dir = File(context.cacheDir, DIR_NAME)
            prepared = tryUseDir(dir.absolutePath + "/" + dirName)
        }
        if (!prepared) {
            // When both locations fail, dirPath and logDir both stay null, and LogFileWriter then
            // skips writing.
            dirPath = null
        } else {
            // logDir is the base HelloLogRetrieve folder, while dirPath is the hourly subfolder
            // under it.
            logDir = dir?.absolutePath
        }
    }

    private fun tryUseDir(path: String): Boolean {
        if (path.isEmpty()) {
            return false
        }
        val dir = File(path)
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return false
            }
        }
        // dirPath is set only on success, and only the last successful attempt is kept.
        dirPath = path
        return true
    }

    val fileCount: Int?
        // get current file count
        get() {
            if (dirPath == null) {
                return null
            }
            val files = File(dirPath!!).listFiles()
            // An empty or unreadable folder gives 1, the same as a folder with one file, so the
            // first file is 1.log.
            return if (files == null || files.isEmpty()) {
                1
            } else files.size
        }

    /**
     * 判断日志文件路径是否切换, 例如跨天、跨小时等
     *
     * @return true or false
     */
    fun isConfigChanged(): Boolean {
        return DateUtils.getTodayDate() != appKey || DateUtils.getCurrentHour() != appVersion
    }

}
