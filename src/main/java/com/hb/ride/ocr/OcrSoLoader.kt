/*
 * Finds or fetches a set of native .so files for a key and URL pair. loadSo hashes key plus URL
 * with MD5 and looks that hash up in private preferences to reuse a directory unpacked earlier. If
 * no such directory is on disk, downloadSo fetches the archive into a fresh random folder, unzips
 * it there and deletes the archive. The folder path is then saved under the hash, and
 * collectSoFiles walks it for .so files. All results reach the caller through callbacks, with a
 * null list and an error text on failure.
 */
package com.hb.ride.ocr

import android.content.Context
import android.content.SharedPreferences
import com.cytavel.filedownload.library_filedownload.FileDownLoadManager
import com.cytavel.filedownload.library_filedownload.TaskEndCause
import com.cytavel.filedownload.library_filedownload.listener.DownloadListener
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.UUID
import java.util.zip.ZipInputStream

/**
 * Together, key and url select the cached directory; the constructor uses the context only to open
 * the preferences.
 */
class OcrSoLoader(context: Context, private val key: String, private val url: String) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("sp2_dynamic_so", Context.MODE_PRIVATE)

    /**
     * Calls back with the .so list and "success", or with null and a failure text when the
     * download yields no directory. A cache hit calls back synchronously, while a download calls
     * back from the download listener.
     */
    fun loadSo(context: Context, callback: (soFiles: List<File>?, errorMsg: String?) -> Unit) {
        val md5 = SoFileUtils.computeMd5("$key$url")
        // A missing entry, or a stored path whose folder no longer exists, sends control to the
        // download branch.
        val soDirPath = sharedPreferences.getString(md5, "") ?: ""
        val soDir = File(soDirPath)
        if (soDir.exists() && soDir.isDirectory) {
            callback(collectSoFiles(soDir), "success")
        } else {
            downloadSo(context) {
                try {
                    if (it != null && it.exists() && it.isDirectory) {
                        // The path is stored only after a successful unzip, so a failed download
                        // is attempted again on the next call.
                        sharedPreferences.edit().putString(md5, it.absolutePath).apply()
                        callback(collectSoFiles(it), "success")
                    } else {
                        callback(null, "fail, download error !")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun downloadSo(context: Context, callback: (File?) -> Unit) {
        try {
            // Each download gets its own random folder under filesDir, so it never writes into a
            // folder from an earlier attempt.
            val soDir = File(context.filesDir.absolutePath + "/oho_ocr_so_dir/" + UUID.randomUUID())
            if (!soDir.exists()) {
                soDir.mkdirs()
            }
            // The archive gets a random name inside the same folder it is unpacked into, and it is
            // deleted once extraction finishes.
            val zip = File(soDir, UUID.randomUUID().toString())
            // Of the listener methods, only onEnd does any work.
            FileDownLoadManager.getInstance().download(zip.parent, zip.name, url, -99, object : DownloadListener{
                override fun onStart() {
                }

                override fun onPending(url: String) {
                }

                override fun onBlockStart(url: String, offset: Long) {
                }

                override fun onRetry(url: String, count: Long) {
                }

                override fun onDownloaded(url: String, info: String, cause: String, progress: Float) {
                }

                override fun onConnected(url: String, code: Int, responseHeaderFields: Map<String, List<String>>) {
                }

                override fun onProgress(url: String, offset: Long, progress: Float) {
                }

                override fun onHeaders(url: String, requestHeaderFields: Map<String, List<String>>) {
                }

                override fun onEnd(url: String, cause: TaskEndCause, e: Exception?) {
                    try {
                        // Unpacks only when the download ends as COMPLETED and the archive exists.
                        // Any other cause, or an exception while unzipping, reports null.
                        if (cause == TaskEndCause.COMPLETED && zip.exists()) {
                            extractZip(zip.absolutePath, soDir.absolutePath)
                            zip.delete()
                            callback(soDir)
                        } else {
                            callback(null)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        callback(null)
                    }
                }

                override fun onResponseHeaders(url: String, code: Int, responseHeaderFields: Map<String, List<String>>) {

                }

                override fun onResumeHeaders(url: String, requestHeaderFields: Map<String, List<String>>) {
                }

                override fun onSpeedUpdate(url: String, info: String, speed: Float) {

                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
            callback(null)
        }
    }

    /**
     * Walks the tree depth first and returns every regular file ending in .so. A directory named
     * __MACOSX is skipped along with its contents.
     */
    private fun collectSoFiles(dir: File): ArrayList<File> {
        val result = arrayListOf<File>()
        if (dir.isDirectory && dir.name != "__MACOSX") {
            dir.listFiles()?.forEach { file ->
                if (file.isDirectory) {
                    result.addAll(collectSoFiles(file))
                } else {
                    if (file.name.endsWith(".so")) {
                        result.add(file)
                    }
                }
            }
        } else {
            // A __MACOSX folder lands here and adds nothing; a plain .so file passed in directly
            // is returned alone.
            if (dir.name.endsWith(".so")) {
                result.add(dir)
            }
        }
        return result
    }

    /**
     * Its helpers are private to the companion, but the outer class can still call them directly.
     */
    companion object SoFileUtils {
        private fun computeMd5(input: String): String {
            val digest = MessageDigest.getInstance("MD5")
            val bytes = digest.digest(input.toByteArray())
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints as 31
            // hex digits starting with "a"; the loop pads it back to 32.
            var result = BigInteger(1, bytes).toString(16)
            while (result.length < 32) {
                result = "0" + result
            }
            return result
        }

        /**
         * Streams every entry into destDirPath, creating parent folders for file entries and
         * creating folder entries directly.
         */
        private fun extractZip(zipFilePath: String, destDirPath: String) {
            val BUFFER_SIZE = 4096
            val buffer = ByteArray(BUFFER_SIZE)
            val destCanonicalPath = File(destDirPath).canonicalPath
            val zipInputStream = ZipInputStream(FileInputStream(zipFilePath))
            var zipEntry = zipInputStream.nextEntry
            while (zipEntry != null) {
                // An entry that escapes the destination throws here, which aborts the whole
                // extraction and reaches onEnd's catch, so the caller gets null.
                val filePath = resolveEntryPath(destCanonicalPath, zipEntry.name)
                if (!zipEntry.isDirectory) {
                    val file = File(filePath)
                    val parentDir = file.parentFile
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs()
                    }
                    val outputStream = FileOutputStream(file)
                    var len = 0
                    // read returns -1 at the end of the current entry, which ends this copy loop;
                    // nextEntry then moves on to the following entry.
                    while (zipInputStream.read(buffer).also { len = it } > 0) {
                        outputStream.write(buffer, 0, len)
                    }
                    outputStream.close()
                } else {
                    val subDir = File(filePath)
                    subDir.mkdirs()
                }
                zipInputStream.closeEntry()
                zipEntry = zipInputStream.nextEntry
            }
            zipInputStream.close()
        }

        /**
         * Resolves an entry name against the destination and rejects any result outside it. For
         * destination /d/so, the entry ../x.so resolves to /d/x.so and throws. A sibling path
         * /d/so2/a.so also throws, because the prefix check includes the trailing separator.
         */
        private fun resolveEntryPath(destCanonicalPath: String, entryName: String): String {
            val entryPath = File(destCanonicalPath, entryName).canonicalPath
            if (entryPath != destCanonicalPath && !entryPath.startsWith(destCanonicalPath + File.separator)) {
                throw IOException("Zip entry is outside of the target dir: $entryName")
            }
            return entryPath
        }
    }
}
