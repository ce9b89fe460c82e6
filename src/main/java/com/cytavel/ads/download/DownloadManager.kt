/*
 * Downloads remote files into a cache directory and enqueues one-off WorkManager jobs. Both
 * download paths stream the body into a randomly named temporary file and then move it onto the
 * target name, so the target is only reached through moveFile. downloadFile calls Retrofit
 * synchronously and refuses the main thread; downloadAndLog awaits the call, hands the body to
 * writeResponseBody on the IO dispatcher and logs the outcome. Afterwards the temporary file is
 * removed, and on failure any file already at the target name is removed as well.
 */
package com.cytavel.ads.download

import android.os.Looper
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.datafetcher.api.RetrofitClient
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.ImageCachePaths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.await
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

object DownloadManager {

    private const val TAG = "HBDownloadManager"

    const val AD_UNIT_ID_KEY = "adUnitId"

    const val CACHE_PATH_KEY = "cachePath"

    const val HAS_COLD_SPLASH_KEY = "hasColdSplash"

    /**
     * Holds the request built by the latest enqueueWorkRequest call; each call replaces it.
     */
    var pendingWorkRequest: OneTimeWorkRequest? = null

    /**
     * Builds a one-time request for workerClass, attaching inputData only when it is non-null, and
     * enqueues it with the application's WorkManager.
     */
    fun enqueueWorkRequest(inputData: Data?, workerClass: Class<out ListenableWorker>) {
        pendingWorkRequest =
            OneTimeWorkRequest.Builder(workerClass).apply {
                inputData?.let { setInputData(it) }
            }.build()
        WorkManager.getInstance(AdsManager.application).enqueue(pendingWorkRequest!!)
    }

    suspend fun downloadFile(url: String?, fileName: String?, cacheDir: String?): Boolean {
        // 该方法会阻塞线程，注意不要在主线程调用
        if (Looper.getMainLooper() == Looper.myLooper()) {
            AdLog.e("不能在主线程下载文件， 请注意当前线程!")
            return false
        }
        if (cacheDir.isNullOrEmpty())
            return false

        var success = false
        // A random UUID name keeps concurrent downloads into the same directory from writing to
        // the same temporary file.
        val tempFile = File(cacheDir, UUID.randomUUID().toString())
        val cacheFile = File(cacheDir, fileName)
        try {
            val response = RetrofitClient.downloadService()
                .download(url).execute()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                val contentType = response.headers().get("content-type")
                // A content-type such as video/mp4 selects a 262144-byte buffer; anything else,
                // including a missing header, uses 65536 bytes.
                val byteSize = if (contentType?.contains("video") == true) {
                    1024 * 256
                } else {
                    1024 * 64
                }
                body.byteStream().use { inputStream -> // 输入流
                    BufferedOutputStream(FileOutputStream(tempFile)).use { outputStream -> // 输出流
                        val data = ByteArray(byteSize)

                        var count: Int
                        // read returns -1 at end of stream; count is stored inside let so that
                        // only the bytes actually read are written.
                        while (inputStream.read(data).let { count = it; it != -1 }) {
                            outputStream.write(data, 0, count)
                        }
                    }
                    tempFile.setLastModified(System.currentTimeMillis())
                    // success is true only if moveFile reports the move worked; an unsuccessful or
                    // bodiless response leaves it false.
                    success = ImageCachePaths.moveFile(tempFile.path, cacheFile.path)
                }
            }
        } catch ( any: Throwable) {
            AdLog.error(any)
        } finally {
            try {
                // 清理
                AdDebugger()
                if (tempFile.exists()) tempFile.delete()
            } catch (any: Throwable) {
                any.printStackTrace()
            }

            // On failure, a file already cached under fileName is deleted too, so a failed refresh
            // leaves no copy at that name.
            if (!success) {
                try {
                    AdDebugger()
                    if (cacheFile.exists()) cacheFile.delete()
                } catch (any: Throwable) {
                    any.printStackTrace()
                }
            }
        }

        return success
    }

    // this函数会在IO线程下载,
    suspend fun downloadAndLog(url: String?, fileName: String?, cacheDir: String? = AdConstants.dcimPath): Boolean {
        return try {
            // Retrofit's await throws for a non-2xx response, and the catch turns that into a
            // false result and a log of the message.
            val response = RetrofitClient.downloadService().download(url).await()
            val success = writeResponseBody(response, fileName, cacheDir)
            AdLog.log("$url ${if (success) "下载成功" else "下载失败"}")
            success
        } catch (e: Exception) {
            val msg = e.message
            msg?.let { AdLog.log(it) }
            false
        }
    }

    /**
     * Does the same streaming as downloadFile with a fixed 64 KiB buffer; only IOException is
     * caught here, so other exceptions reach downloadAndLog.
     */
    private suspend fun writeResponseBody(
        body: ResponseBody,
        fileName: String?,
        cacheDir: String?
    ): Boolean {
        // Returns false before switching dispatchers when there is no directory to write into.
        if (cacheDir.isNullOrEmpty())
            return false

        return withContext(Dispatchers.IO) {

            var success = false
            val tempFile = File(cacheDir, UUID.randomUUID().toString())
            val cacheFile = File(cacheDir, fileName)

            try {
                body.byteStream().use { inputStream -> // 输入流
                    BufferedOutputStream(FileOutputStream(tempFile)).use { outputStream -> // 输出流
                        val data = ByteArray(1024 * 64)

                        var count: Int
                        while (inputStream.read(data).let { count = it; it != -1 }) {
                            outputStream.write(data, 0, count)
                        }
                    }
                    tempFile.setLastModified(System.currentTimeMillis())

                    success = ImageCachePaths.moveFile(tempFile.path, cacheFile.path)
                }
            } catch (any: IOException) {
                AdLog.error(any)
            } finally {
                try {
                    // 清理
                    AdDebugger()
                    if (tempFile.exists()) tempFile.delete()
                } catch (any: Throwable) {
                    any.printStackTrace()
                }

                if (!success) {
                    try {
                        AdDebugger()
                        if (cacheFile.exists()) cacheFile.delete()
                    } catch (any: Throwable) {
                        any.printStackTrace()
                    }
                }
            }

            return@withContext success
        }
    }
}
