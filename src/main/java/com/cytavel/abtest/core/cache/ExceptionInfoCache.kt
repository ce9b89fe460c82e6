/*
 * Keeps a deduplicated list of AbExceptionInfo records in memory and mirrors it to a JSON file in
 * the app's files directory. Construction first compares the environment name saved in
 * SharedPreferences with this instance's env and deletes the file on a mismatch; only then does it
 * load the file, so records do not carry over between environments. Each addInfo that stores a new
 * record, and each clear, rewrites the whole list through ExceptionInfoJson by writing a temporary
 * file and renaming it over the cache file. addInfo, clear and the load and write steps are
 * synchronized on the instance, and errors are reported as tracked events instead of being thrown.
 */
package com.cytavel.abtest.core.cache

import android.content.Context
import android.content.SharedPreferences

import com.cytavel.abtest.core.bean.AbExceptionInfo
import com.cytavel.abtest.core.util.ApplicationHolder
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.CustomUbtEvent

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ExceptionInfoCache(private val env: String) {
    companion object {
        /**
         * Base name for both the cache file and its .tmp sibling in filesDir.
         */
        const val CACHE_FILE_NAME = "com.cytavel.abtest.new.exception.info"
    }

    /**
     * Replaced wholesale by loadFromFile, grown by addInfo and emptied by clear.
     */
    private var infos: MutableList<AbExceptionInfo> = mutableListOf()

    private fun tmpFile(): File {
        val dirFile = ApplicationHolder.getApplication().applicationContext?.filesDir
        return File(dirFile, "$CACHE_FILE_NAME.tmp")
    }

    private fun cacheFile(): File {
        val dirFile = ApplicationHolder.getApplication().applicationContext?.filesDir
        return File(dirFile, CACHE_FILE_NAME)
    }

    /**
     * Returns the same list object the cache holds, not a copy.
     */
    @Synchronized
    fun getInfos(): List<AbExceptionInfo> {
        return infos
    }

    /**
     * Ignores a record whose appVersion and experimentId both equal those of an existing record,
     * e.g. adding experiment A for version 1.0 twice stores it once, while A for 2.0 is added.
     * Only a newly stored record triggers a file rewrite.
     */
    @Synchronized
    fun addInfo(experimentInfo: AbExceptionInfo) {
        try {
            for (info in infos) {
                if (info.appVersion == experimentInfo.appVersion
                    && info.experimentId == experimentInfo.experimentId
                ) {
                    return
                }
            }
            infos.add(experimentInfo)
            writeToFile(infos)
        } catch (e: Exception) {
            HiUbtManager.getInstance().trackEvent(
                CustomUbtEvent(
                    "updateData: " + e.message,
                    "ab_exception_info"
                )
            )
        }
    }

    /**
     * 确认cache文件已经创建，如果没有，那么创建它
     */
    @Synchronized
    private fun ensureLocalFile() {
        try {
            val ccFile = cacheFile()
            val context = ApplicationHolder.getApplication().applicationContext
            val sp: SharedPreferences? = context?.getSharedPreferences(
                "cytaVelAbtestExceptionSP",
                Context.MODE_PRIVATE
            )

            // Compares the env saved at the last reset with this instance's env, and any mismatch
            // deletes the cache file so records from another env are dropped.
            val cEnv = sp?.getString("env", "") ?: ""
            if (cEnv != env) {
                if (ccFile.exists()) {
                    ccFile.delete()
                }

                ApplicationHolder.getApplication().applicationContext?.let { context ->
                    context.getSharedPreferences(
                        "cytaVelAbtestExceptionSP",
                        Context.MODE_PRIVATE
                    )
                        ?.edit()
                        ?.let { edit ->
                            edit.putString("env", env)
                            // apply persists asynchronously, but later reads through
                            // SharedPreferences in this process already see the new env.
                            edit.apply()
                        }
                }
            }
            // Runs on every construction, so after a reset an empty file exists; readFile returns
            // an empty string for it and fromJson turns that into an empty list.
            if (!ccFile.exists()) {
                ccFile.createNewFile()
            }
        } catch (e: Exception) {
            HiUbtManager.getInstance().trackEvent(
                CustomUbtEvent(
                    "checkLocalFile: " + e.message,
                    "ab_exception_info"
                )
            )
        }
    }

    /**
     * Writes to the .tmp file first and deletes the cache file only after that succeeds, so an
     * exception while writing leaves the previous cache file untouched.
     */
    @Synchronized
    private fun writeToFile(list: List<AbExceptionInfo>): Boolean {
        return try {
            val tFile = tmpFile()
            if (tFile.exists()) {
                tFile.delete()
            }
            // An empty list encodes as an empty string, producing a zero-byte file that loads back
            // as an empty list.
            val strData = ExceptionInfoJson.toJson(list)
            val fos = FileOutputStream(tFile)
            val bytes = strData.toByteArray()
            fos.write(bytes)
            fos.close()
            val cFile = cacheFile()
            if (cFile.exists()) {
                cFile.delete()
            }
            tFile.renameTo(cFile)
            true
        } catch (e: Exception) {
            HiUbtManager.getInstance().trackEvent(
                CustomUbtEvent(
                    "writeData: " + e.message,
                    "ab_exception_info"
                )
            )
            false
        }

    }

    /**
     * Called from init after ensureLocalFile; a missing file or a failed read leaves the current
     * list in place.
     */
    @Synchronized
    private fun loadFromFile() {
        try {
            val cache = cacheFile()
            if (!cache.exists()) return

            val data = readFile(cache)

            if (data != null) {
                val cacheInfo = ExceptionInfoJson.fromJson(data)
                if (cacheInfo != null) {
                    infos = cacheInfo
                }
            }
        } catch (e: Exception) {
            HiUbtManager.getInstance().trackEvent(
                CustomUbtEvent(
                    "readData: " + e.message,
                    "ab_exception_info"
                )
            )
            e.printStackTrace()
        }
    }

    /**
     * Returns the file text, an empty string when the path is not a regular file, or null when
     * opening or reading fails; exceptions of other kinds reach the caller.
     */
    private fun readFile(file: File): String? {
        try {
            // 文件在才读，不在表示为空
            return if (file.isFile) {
                val input = FileInputStream(file)
                // The buffer size comes from available(); for a zero-byte file it is 0 and the
                // result is an empty string.
                val n: Int = input.available() //获取文件的字节数
                val buffer = ByteArray(n)
                input.read(buffer)
                input.close()
                String(buffer)
            } else {
                ""
            }
        } catch (e: FileNotFoundException) {
            HiUbtManager.getInstance().trackEvent(
                CustomUbtEvent(
                    "readFile: " + e.message,
                    "ab_exception_info"
                )
            )
        } catch (e: IOException) {
            HiUbtManager.getInstance().trackEvent(
                CustomUbtEvent(
                    "readIO: " + e.message,
                    "ab_exception_info"
                )
            )
        }
        return null
    }

    /**
     * 清理本地数据
     */
    @Synchronized
    fun clear() {
        try {
            infos.clear()
            writeToFile(infos)
        } catch (e: Exception) {
            HiUbtManager.getInstance().trackEvent(
                CustomUbtEvent(
                    "clearCache: " + e.message,
                    "ab_exception_info"
                )
            )
            e.printStackTrace()
        }
    }

    /**
     * Order matters: the env check must delete a stale file before loadFromFile reads it.
     */
    init {
        ensureLocalFile()
        loadFromFile()
    }

}
