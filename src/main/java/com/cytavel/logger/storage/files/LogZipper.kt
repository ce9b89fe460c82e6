/*
 * Packs one day's hourly logs into a zip archive. zipData finds the folder named dayDesc under the
 * log directory and passes it to zipDirectory with a NumericRangeFileFilter, which keeps only
 * entries named by hour numbers in the requested range. addToZip then writes those entries,
 * recursing into folders. The Boolean result becomes either the zip File or an exception for the
 * suspended caller.
 */
package com.cytavel.logger.storage.files

import android.content.Context
import com.cytavel.logger.storage.file.LogDirectory
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

internal object LogZipper {

    private const val TAG = "HelloLogExtension"
    suspend fun zipData(
        context: Context,
        dayDesc: String,
        startHour: String,
        endHour: String, suffix: String
    ): File {
        DebugLog.d(TAG, "zipData start")
        // The whole scan and compression runs synchronously inside this block on the caller's
        // thread. Every path ends by resuming with the zip file or an exception.
        return suspendCancellableCoroutine<File> { cont ->
            val logDirectory = LogDirectory(context)
            try {
                // With no log directory the continuation is resumed with a FileNotFoundException.
                logDirectory.logDir?.let { path ->
                    val zipFile = File("$path/${dayDesc}-${startHour}-${endHour}-cytavel-$suffix.zip")

                    var dayFile: File? = null
                    File(path).listFiles()?.forEach {
                        DebugLog.d(TAG, "dirFile.name =   ${it.name} dayDesc = $dayDesc")
                        if (it.name == dayDesc) {
                            dayFile = it
                        }
                    }
                    // zipDirectory returns false when no entry passes the hour filter, so an hour
                    // range with no logs ends in the exception below rather than in an empty zip.
                    dayFile?.takeIf { it.exists() }?.let { dir ->
                        val result = zipDirectory(
                            dir.absolutePath,
                            zipFile.absolutePath,
                            NumericRangeFileFilter(startHour, endHour),
                        )
                        DebugLog.d(TAG, "result =   $result")
                        if (result && cont.isActive) {
                            DebugLog.d(TAG, "zipFile.length =   ${zipFile.length()}")
                            cont.resume(zipFile)
                        } else {
                            try {
                                // Removes a partly written archive left by a failed compression;
                                // deletion errors are ignored.
                                if (zipFile.exists()) {
                                    zipFile.delete()
                                }
                            } catch (e: Exception) {
                            }
                            if (cont.isActive) {
                                DebugLog.d(TAG, "zip data failed, data hours is null")
                                cont.resumeWithException(FileNotFoundException("zip data failed, data hours is null."))
                            }
                        }
                    } ?: run {
                        DebugLog.d(TAG, "zip data failed, data hours is null")
                        cont.resumeWithException(FileNotFoundException("zip data failed, day data is null."))
                    }
                } ?: run {
                    DebugLog.d(TAG, "zip data failed, log dir is null")
                    cont.resumeWithException(FileNotFoundException("zip data failed, log dir is null."))
                }
            } catch (e: Exception) {
                if (cont.isActive) {
                    DebugLog.d(TAG, "zip data failed, e.message" + e.message)
                    cont.resumeWithException(e)
                }
            }
        }

    }

    //将过滤后的文件压缩成一个zip文件
    fun zipDirectory(rootPath: String, zipFilePath: String, fileFilter: FileFilter): Boolean {
        // Held outside the try so that finally can close the stream even when addToZip throws
        // halfway.
        var out: ZipOutputStream? = null
        return try {
            File(rootPath).listFiles(fileFilter)
                ?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    // The output file is created only once at least one entry has matched, so an
                    // empty selection leaves nothing on disk.
                    out = ZipOutputStream(FileOutputStream(zipFilePath))
                    it.forEach { file ->
                        addToZip(file, "", out)
                    }
                    true
                } ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            try {
                out?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun addToZip(file: File, parentPath: String, zipOutputStream: ZipOutputStream) {
        val buffer = ByteArray(1024)
        // Entry names keep the path relative to the day folder, e.g. file a.log inside accepted
        // folder 10 becomes entry 10/a.log.
        val filePath = if (parentPath.isEmpty()) file.name else "$parentPath/${file.name}"

        // Folders get no entry of their own, so an empty folder does not appear in the archive.
        if (file.isDirectory) {
            file.listFiles()?.forEach { subFile ->
                addToZip(subFile, filePath, zipOutputStream)
            }
        } else {
            val inputStream = FileInputStream(file)
            val zipEntry = ZipEntry(filePath)
            zipOutputStream.putNextEntry(zipEntry)

            var bytesRead: Int
            // read returns -1 at end of file; each pass copies up to 1024 bytes.
            while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                zipOutputStream.write(buffer, 0, bytesRead)
            }

            zipOutputStream.closeEntry()
            inputStream.close()
        }
    }

    fun deleteFile(absolutePath: String) {
        val file = File(absolutePath)
        if (file.exists()) {
            val deleted = file.delete() // 删除文件
            if (deleted) {
                DebugLog.d(TAG, "文件删除成功: $absolutePath")
            } else {
                DebugLog.d(TAG, "文件删除失败: $absolutePath")
            }
        } else {
            DebugLog.d(TAG, "文件不存在: $absolutePath")
        }
    }

    /**
     * Both bounds are inclusive and file names must parse as whole numbers. With bounds 8 and 12,
     * 09 is accepted as 9, while 13 and 10.log are rejected. A bound that is not an integer
     * rejects every file.
     */
    class NumericRangeFileFilter(private val instance: String, private val rangeEnd: String) : FileFilter {
        override fun accept(file: File): Boolean {
            return try {
                val start = instance.toInt()
                val end = rangeEnd.toInt()
                val fileNumber = file.name.toLong()
                fileNumber in start..end
            } catch (e: Exception) {
                false
            }
        }
    }

}
