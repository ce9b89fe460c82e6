/*
 * Filesystem helpers for the logger: picking a cache directory, creating files and their parents,
 * and deleting files or whole directory trees.
 */
package com.cytavel.component.logger.storage

import android.content.Context
import android.os.Environment
import android.util.Log
import com.cytavel.component.logger.model.LogConstants

import java.io.File
import java.io.IOException

internal object LogFileUtils {

    /**
     * Uses the external cache when external storage is mounted or is not removable, and otherwise
     * the internal cache directory.
     */
    fun getLogDirPath(context: Context): String {
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() ||
            !Environment.isExternalStorageRemovable()
        ) {
            context.externalCacheDir.path
        } else {
            context.cacheDir.path
        }
    }

    /**
     * Creates the file only when it is missing; createNewFile throws IOException if dirFile does
     * not exist.
     */
    @Throws(IOException::class)
    fun createFileIn(dirFile: File, fileName: String) {
        val fullFile = File(dirFile, fileName)
        if (!fullFile.exists()) {
            fullFile.createNewFile()
        }
    }

    /**
     * Parents are created first so that createNewFile can succeed; returns true if the file was
     * created or already existed.
     */
    fun createFileWithParents(fullPath: String?):Boolean {
        val file = File(fullPath)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        return if (!file.exists()) {
            file.createNewFile()
        } else {
            true
        }
    }

    fun deleteFile(fullPath: String?):Boolean {
        return deleteRecursively(File(fullPath))
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory; returns false when nothing exists at the path.
     */
    fun deleteRecursively(file: File):Boolean {
        Log.i(LogConstants.logTag, "delete file path=" + file.absolutePath)
        if (file.exists()) {
            if (file.isFile) {
                return file.delete()
            } else if (file.isDirectory) {
                val list = file.listFiles()
                list?.forEach {
                    deleteRecursively(it)
                }
            }
            return file.delete()
        }
        return false
    }
}
