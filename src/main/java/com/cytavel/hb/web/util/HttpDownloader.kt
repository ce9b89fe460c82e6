/*
 * Wraps one shared OkHttpClient, with a disk cache under the app files directory, for in-memory
 * GET fetches, JSON POSTs (blocking and queued) and file downloads (callback-based, blocking and
 * batched). initCacheDir must run before the first request, because the lazily built client reads
 * cacheDirPath through a non-null assertion the first time getClient is called. batchDownload runs
 * blocking downloadToFile calls on IO coroutines that share one random tag, so the first failure
 * can cancel the rest through cancelCalls. Results reach callers as return values, thrown
 * IOExceptions, or callbacks run on OkHttp or coroutine threads.
 */
package com.cytavel.hb.web.util

import android.content.Context
import com.google.gson.Gson
import com.cytavel.hb.web.offline.entity.HttpFileEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object HttpDownloader {

    /**
     * Built on first use, so calling any network method before initCacheDir fails at the !! in
     * buildClient.
     */
    private val clientLazy by lazy { buildClient() }

    private val gsonLazy by lazy { createGson() }

    /**
     * Read only once, when the client is built, so a later initCacheDir call does not move the
     * client's cache.
     */
    private var cacheDirPath: String? = null

    private const val cacheDirName = "hb_img_cache"

    /**
     * Creates filesDir/hb_img_cache if missing and stores its absolute path; the result of mkdirs
     * is not checked, so the path is stored even if creation failed.
     */
    fun initCacheDir(context: Context) {
        val file = File(context.filesDir, cacheDirName)
        if (!file.exists()) {
            file.mkdirs()
        }
        cacheDirPath = file.absolutePath;
    }

    @JvmStatic
    fun getCacheDirPath(): String? = cacheDirPath

    private fun getClient() = clientLazy

    fun getGson(): Gson = gsonLazy

    private fun createGson(): Gson = Gson()

    /**
     * Connect, read and write are each limited to 10 s, while callTimeout caps a whole call, body
     * included, at 300 s; the cache holds up to 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    private fun buildClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .callTimeout(300, TimeUnit.SECONDS)
            .cache(Cache(File(getCacheDirPath()!!), 50L * 1024 * 1024))
            .build()
    }

    @Throws(IOException::class)
    fun fetchFileEntity(url: String, maxAge: Long? = null): HttpFileEntity? {
        val client = getClient()
        val request = Request.Builder().url(url).get()
            .apply {
                // With maxAge set, the request accepts a cached copy up to that many seconds old;
                // for example, 3600 sends "Cache-Control: max-age=3600".
                if (maxAge != null) {
                    this.removeHeader("Pragma")
                    this.header("Cache-Control", "max-age=$maxAge")
                }
            }
            .build()
        val response = client.newCall(request).execute()
        // A non-2xx status yields null, while network errors still throw from execute.
        if (!response.isSuccessful) {
            return null
        }
        val mediaType = response.body()?.contentType() ?: return null
        val bytes = response.body()?.bytes() ?: return null
        // mediaType.type() keeps only the top-level type, so "image/png" is stored as "image"; the
        // last flag is true when the cache supplied or validated the response.
        return HttpFileEntity(
            url,
            mediaType.type(),
            bytes,
            response.cacheResponse() != null
        )
    }

    @Throws(IOException::class)
    fun postJson(url: String, json: String): String? {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val request = Request.Builder().url(url).post(RequestBody.create(mediaType, json)).build()
        val response = getClient().newCall(request).execute()
        return if (response.isSuccessful) {
            response.body()?.string()
        } else {
            null
        }
    }

    /**
     * Errors building or enqueuing the request are only printed, so callBack is not invoked in
     * that case.
     */
    fun postJsonAsync(url: String, json: String, callBack: (String?) -> Unit) {
        try {
            val mediaType = MediaType.parse("application/json; charset=utf-8")
            val request =
                Request.Builder().url(url).post(RequestBody.create(mediaType, json)).build()
            getClient().newCall(request).enqueue(StringCallback(callBack))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * No tag is set, so cancelCalls never reaches these downloads.
     */
    fun downloadFileAsync(
        url: String,
        targetPath: String,
        successCallBack: () -> Unit,
        failCallBack: (Throwable) -> Unit
    ) {
        val request = Request.Builder().url(url).build()
        getClient().newCall(request)
            .enqueue(DownloadCallback(failCallBack, targetPath, successCallBack))
    }

    /**
     * Streams the body to targetPath in 4 KiB chunks and reports success only after the loop ends
     * and the output is flushed.
     */
    class DownloadCallback(
        private val failCallBack: (Throwable) -> Unit,
        private val targetPath: String,
        private val successCallBack: () -> Unit
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            e.printStackTrace()
            failCallBack(e)
        }

        override fun onResponse(call: Call, response: Response) {
            // The target file is not created or touched for a non-2xx status.
            if (!response.isSuccessful) {
                failCallBack(RuntimeException("response.isSuccessful is false !"))
                return
            }
            val targetFile = File(targetPath)
            val inputStream = response.body()?.byteStream()
            // Opening the stream creates or truncates the target; this happens outside the try, so
            // an error here reaches neither callback.
            val outputStream = FileOutputStream(targetFile)
            try {
                // With a null body nothing is written, yet success is still reported, leaving an
                // empty file.
                inputStream?.use { input ->
                    outputStream.use { output ->
                        val buffer = ByteArray(4096)
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) {
                                break
                            }
                            output.write(buffer, 0, read)
                        }
                        output.flush()
                    }
                }
                successCallBack.invoke()
            } catch (e: IOException) {
                e.printStackTrace()
                failCallBack(e)
            } finally {
                inputStream?.close()
                outputStream.close()
            }
        }
    }

    /**
     * Blocking variant; the tag lets cancelCalls find the call, and errors are rethrown, so a
     * partly written file stays at targetPath.
     */
    @Throws(IOException::class)
    fun downloadToFile(tag: String, url: String, targetPath: String) {
        val request = Request.Builder().url(url).tag(tag).build()
        val response = getClient().newCall(request).execute()
        if (!response.isSuccessful) {
            throw IOException("download $url error.." + response.message())
        }
        val targetFile = File(targetPath)
        val inputStream = response.body()?.byteStream()
        val outputStream = FileOutputStream(targetFile)
        try {
            inputStream?.use { input ->
                outputStream.use { output ->
                    val buffer = ByteArray(4096)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) {
                            break
                        }
                        output.write(buffer, 0, read)
                    }
                    output.flush()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            inputStream?.close()
            outputStream.close()
        }
    }

    // Cancels every queued or running call that carries the given tag instance.
    private fun cancelCalls(tag: String) {
        with(getClient()) {
            dispatcher().queuedCalls().forEach {
                // The === identity check matches only the exact String instance used as the tag,
                // which batchDownload shares across one batch.
                if (it.request().tag() === tag) it.cancel()
            }
            dispatcher().runningCalls().forEach {
                if (it.request().tag() === tag) it.cancel()
            }
        }
    }

    /**
     * Each URL is saved under a random name inside a new random-named subdirectory of parentPath,
     * and fileList keeps the order of urls.
     */
    fun batchDownload(
        urls: List<String>,
        parentPath: String,
        successCallBack: (File, List<File>) -> Unit,
        failCallBack: (File?, Throwable) -> Unit
    ) {
        var targetDir: File? = null
        try {
            val parentDir = File(parentPath)
            if (!parentDir.exists()) {
                failCallBack(null, IOException("parentPath not exists !"))
                return
            }
            targetDir = File(parentDir, UUID.randomUUID().toString())
            // The mkdir result is ignored; the exists check below decides whether to go on.
            targetDir.mkdir()
            if (!targetDir.exists()) {
                failCallBack(targetDir, IOException("parentPath not exists !"))
                return
            }
            GlobalScope.launch {
                val downloadTags = UUID.randomUUID().toString()
                val errorFlag = AtomicBoolean(false)
                var th: Exception? = null
                val fileList = arrayListOf<File>()
                val asyncList = urls.map { url ->
                    val targetFile = File(targetDir, UUID.randomUUID().toString())
                    fileList.add(targetFile)
                    // Each download runs concurrently on the IO dispatcher, and its exceptions are
                    // caught inside, so await does not throw for download errors.
                    async(Dispatchers.IO) {
                        try {
                            downloadToFile(
                                downloadTags,
                                url,
                                targetFile.absolutePath
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // The first failure cancels the batch's other calls; these then throw
                            // IOException and also land here.
                            cancelCalls(downloadTags)
                            errorFlag.set(true)
                            th = e
                        }

                    }
                }
                try {
                    // Waiting on every job means the callbacks fire only after all downloads have
                    // finished or been cancelled.
                    asyncList.forEach {
                        it.await()
                    }
                    if (!errorFlag.get()) {
                        successCallBack(targetDir, fileList)
                    } else {
                        // On failure the directory and any partial files remain on disk; targetDir
                        // is passed so the caller can remove them.
                        failCallBack(targetDir, th ?: RuntimeException("downLoad error !"))
                    }
                } catch (e: Exception) {
                    cancelCalls(downloadTags)
                    failCallBack(targetDir, e)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            failCallBack(targetDir, e)
        }
    }

    /**
     * Failures and non-2xx statuses both map to null, so the caller cannot tell them apart from a
     * missing body.
     */
    class StringCallback(private val callBack: (String?) -> Unit) :
        Callback {
        override fun onFailure(call: Call, e: IOException) {
            callBack(null)
        }

        override fun onResponse(call: Call, response: Response) {
            if (response.isSuccessful) {
                callBack(response.body()?.string())
            } else {
                callBack(null)
            }
        }
    }


}
