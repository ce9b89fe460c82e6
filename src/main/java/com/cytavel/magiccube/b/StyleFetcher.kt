/*
 * Downloads a text document by URL and lets concurrent callers for the same address share one HTTP
 * fetch. The body must match the md5 query parameter and the app version must satisfy the version
 * parameters before listeners get success. pendingRequests is the shared state: its key is the URL
 * without query, and the first caller for a key performs the fetch while later callers only append
 * their task. Every finishing path removes the key and notifies each queued task. downloadSync
 * blocks the calling thread, downloadAsync runs the fetch on Dispatchers.IO, and cancel drops the
 * entry and cancels the stored call.
 */
package com.cytavel.magiccube.b

import android.net.Uri
import com.cytavel.magiccube.parser.core.ErrorCodes
import com.cytavel.magiccube.AppContextHolder
import com.cytavel.magiccube.b.a.DownloadService
import com.cytavel.magiccube.util.AppVersionReader
import com.cytavel.magiccube.util.TextTools
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.log.debug
import com.cytavel.publicbundle.logger.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap

class StyleFetcher {

    /**
     * Failure codes come from ErrorCodes.StatusCodes: invalidUrl, unsupportedVersion, error or
     * cancelled.
     */
    interface DownloadListener {
        fun onSuccess(url: String, content: String)

        fun onFailure(url: String, code: Int)
    }

    /**
     * One waiting caller; only the task that starts the fetch has call set, so cancel stops the
     * request through that task while joined tasks are only notified.
     */
    inner class DownloadTask {
        var listener: DownloadListener? = null
        var call: Call? = null
    }

    /**
     * Tasks are kept in arrival order; a present key means a fetch for that URL is under way.
     */
    val pendingRequests: ConcurrentHashMap<String, ArrayList<DownloadTask>> by lazy {
        ConcurrentHashMap<String, ArrayList<DownloadTask>>()
    }

    val httpClient: OkHttpClient by lazy {
        ApiClientBuilder().buildOkHttpClient()
    }

    private var apiService: DownloadService? = null

    /**
     * Built on first read and reused afterwards through apiService.
     */
    internal val api: DownloadService
        get() {
            if (apiService == null) {
                apiService = ApiClientBuilder()
                    .buildServiceFactory()
                    .createService(DownloadService::class.java)
            }
            return apiService!!
        }

    /**
     * Uses the stripped key, so URLs that differ only in their query count as the same request.
     */
    fun isPending(url: String):Boolean{
       return pendingRequests.containsKey(stripQuery(url)!!)
    }

    fun downloadSync(
        orgUrl: String,
        listener: DownloadListener,
    ) {
        // The query is stripped so requests differing only in md5 or version parameters share one
        // fetch; orgUrl is kept for verification and for the callbacks.
        val url = stripQuery(orgUrl)
        if (url == null) {
            listener.onFailure(orgUrl, ErrorCodes.StatusCodes.invalidUrl())
            return
        }
        val task = DownloadTask()
        task.listener = listener
        // Check and insert happen under one lock so only one thread becomes the fetcher; a joiner
        // returns at once and is notified when that fetch ends.
        synchronized(this@StyleFetcher) {
            if (pendingRequests.containsKey(url)) {
                pendingRequests[url]?.add(task)
                return
            }
            pendingRequests[url] = arrayListOf(task)
        }
        var streamCopy1: InputStream? = null
        var streamCopy2: InputStream? = null
        try {
            val request = Request.Builder().url(url).build()
            val call = httpClient.newCall(request)
            task.call = call

            val byteArrayOutputStream = ByteArrayOutputStream()
            // execute blocks the current thread until the response arrives.
            val response = call.execute()
            val inputStream = response.body()!!.byteStream()
            val bytes = ByteArray(1024)
            var length: Int
            // Copies the whole body into memory in 1 KB chunks; read returns -1 at end of stream.
            while (inputStream.read(bytes).also { length = it } > -1) {
                byteArrayOutputStream.write(bytes, 0, length)
            }
            byteArrayOutputStream.flush()
            inputStream.close()
            // 创建两个独立的字节数组输入流
            streamCopy1 = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
            streamCopy2 = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
            // readLine drops line terminators, so newJson joins lines without newlines ("a\nb"
            // becomes "ab"), while the MD5 below is taken over the raw bytes of the second copy.
            val reader = BufferedReader(InputStreamReader(streamCopy1))
            var line: String? = ""
            val stringBuffer = StringBuffer()
            while ((reader.readLine().also { line = it }) != null) {
                stringBuffer.append(line)
            }
            val newJson = stringBuffer.toString()
            // MD5 is checked first, then the version; both values come from orgUrl's query.
            verifyMd5(orgUrl, streamCopy2.readBytes()).run {
                if (this) {
                    AppLogger.debug("MD5验证成功")
                    checkSupportVersion(orgUrl).run {
                        if (this) {
                            debug("downloadStyleSync 下载成功：$url")
                            // remove returns the list and clears the key in one step, so a request
                            // arriving afterwards starts a new fetch; listeners run outside the
                            // lock.
                            synchronized(this@StyleFetcher) {
                                pendingRequests.remove(url)
                            }?.forEach { it.listener?.onSuccess(orgUrl, newJson) }
                        } else {
                            synchronized(this@StyleFetcher) {
                                pendingRequests.remove(url)
                            }?.forEach {
                                it.listener?.onFailure(
                                    orgUrl,
                                    ErrorCodes.StatusCodes.unsupportedVersion()
                                )
                            }
                        }
                    }
                } else {
                    AppLogger.debug("MD5验证失败")
                    synchronized(this@StyleFetcher) {
                        pendingRequests.remove(url)
                    }?.forEach {
                        it.listener?.onFailure(
                            orgUrl,
                            ErrorCodes.StatusCodes.error()
                        )
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            synchronized(this@StyleFetcher) {
                pendingRequests.remove(url)
            }?.forEach {
                it.listener?.onFailure(
                    orgUrl,
                    ErrorCodes.StatusCodes.error()
                )
            }
        } finally {
            // 关闭流
            streamCopy1?.close()
            streamCopy2?.close()
        }
    }

    fun downloadAsync(
        orgUrl: String,
        listener: DownloadListener,
    ) {
        val url = stripQuery(orgUrl)
        if (url == null) {
            listener.onFailure(orgUrl, ErrorCodes.StatusCodes.invalidUrl())
            return
        }
        val task = DownloadTask()
        task.listener = listener
        // Same join logic as downloadSync, but the fetch runs in a GlobalScope coroutine, so this
        // returns immediately and listeners are called from an IO thread.
        if (pendingRequests.containsKey(url)) {
            pendingRequests[url]?.add(task)
            return
        }
        pendingRequests[url] = arrayListOf(task)
        GlobalScope.launch(
            Dispatchers.IO
        ) {
            var streamCopy1: InputStream? = null
            var streamCopy2: InputStream? = null
            try {
                val request = Request.Builder().url(url).build()
                val call = httpClient.newCall(request)
                task.call = call

                val byteArrayOutputStream = ByteArrayOutputStream()
                val response = call.execute()
                val inputStream = response.body()!!.byteStream()
                val bytes = ByteArray(1024)
                var length: Int
                while (inputStream.read(bytes).also { length = it } > -1) {
                    byteArrayOutputStream.write(bytes, 0, length)
                }
                byteArrayOutputStream.flush()
                inputStream.close()
                // 创建两个独立的字节数组输入流
                streamCopy1 = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
                streamCopy2 = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
                val reader = BufferedReader(InputStreamReader(streamCopy1))
                var line: String? = ""
                val stringBuffer = StringBuffer()
                while ((reader.readLine().also { line = it }) != null) {
                    stringBuffer.append(line)
                }
                val newJson = stringBuffer.toString()
                verifyMd5(orgUrl, streamCopy2.readBytes()).run {
                    if (this) {
                        AppLogger.debug("MD5验证成功")
                        checkSupportVersion(orgUrl).run {
                            if (this) {
                                // Reads the list, then removes the key; listeners are notified
                                // after removal.
                                pendingRequests[url].also {
                                    pendingRequests.remove(url)
                                }.also {
                                    debug("downloadStyle 下载成功：$url")
                                }?.forEach {
                                    it.listener?.onSuccess(orgUrl, newJson)
                                }
                            } else {
                                pendingRequests[url].also {
                                    pendingRequests.remove(url)
                                }?.forEach {
                                    it.listener?.onFailure(
                                        orgUrl,
                                        ErrorCodes.StatusCodes.unsupportedVersion()
                                    )
                                }
                            }
                        }
                    } else {
                        AppLogger.debug("MD5验证失败")
                        pendingRequests[url].also {
                            pendingRequests.remove(url)
                        }?.forEach {
                            it.listener?.onFailure(
                                orgUrl,
                                ErrorCodes.StatusCodes.error()
                            )
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                pendingRequests[url].also {
                    pendingRequests.remove(url)
                }?.forEach {
                    it.listener?.onFailure(
                        orgUrl,
                        ErrorCodes.StatusCodes.error()
                    )
                }
            } finally {
                // 关闭流
                streamCopy1?.close()
                streamCopy2?.close()
            }
        }
    }

    fun cancel(orgUrl: String) {
        // Relies on stripQuery returning a key.
        val url = stripQuery(orgUrl)!!
        // The key is removed first, so when the cancelled call makes the running fetch fail, its
        // own remove finds nothing and no task is notified twice.
        pendingRequests[url].also {
            pendingRequests.remove(url)
        }?.forEach {
            // call is null for tasks that joined an existing fetch.
            it.call?.cancel()
            it.listener?.onFailure(
                orgUrl,
                ErrorCodes.StatusCodes.cancelled()
            )
        }
    }

    fun stripQuery(orgUrl: String): String? {
        return kotlin.runCatching {
            orgUrl.split("?")[0]
        }.onFailure {
            AppLogger.error("DSL问题${it.message}")
        }.getOrNull()
    }

    fun verifyMd5(orgUrl: String, json: ByteArray): Boolean {
        // The parameter is uppercased, and the comparison with TextTools.md5 is an exact string
        // match.
        val verifyMd5 = Uri.parse(orgUrl).getQueryParameter("md5")?.uppercase()
        return verifyMd5 == TextTools.md5(json)
    }

    /**
     * A non-blank sv_<systemCode> parameter takes precedence over the generic supportVersion
     * parameter.
     */
    fun checkSupportVersion(orgUrl: String): Boolean {
        val uri = Uri.parse(orgUrl)
        // The parameter name includes the system code, so each system can require its own minimum
        // version.
        val systemSupportVersion = uri.getQueryParameter("sv_${CubeManager.getSystemCode()}")?.uppercase()
        return if (systemSupportVersion.isNullOrBlank()) {
            isVersionCompatible(uri.getQueryParameter("supportVersion")?.uppercase())
        } else {
            isVersionCompatible(systemSupportVersion)
        }
    }

    /**
     * Compares the app version name with supportVersion segment by segment and returns at the
     * first difference: app higher gives true, lower gives false. Example with app "2.5.1": "2.6"
     * gives false (5<6), "2.4.9" gives true (5>4), and "2.5" gives true because extra segments are
     * ignored. A missing context or supportVersion gives false.
     */
    fun isVersionCompatible(supportVersion: String?): Boolean {
        AppContextHolder.getContext()?.let { context ->
            AppVersionReader.getVersionName(context).split(".").let { itemVersionArr ->
                supportVersion?.split(".")?.let { requestVersionArr ->
                    itemVersionArr.forEachIndexed { index, version ->
                        if (requestVersionArr.size > index) {
                            // toInt throws NumberFormatException on a non-numeric segment such as
                            // "2.5-beta".
                            if (version.toInt() < requestVersionArr[index].toInt()) {
                                return false
                            } else if (version.toInt() > requestVersionArr[index].toInt()) {
                                return true
                            }
                        }
                    }

                } ?: return false

            }
        } ?: return false
        // Reached when every compared segment is equal, so an equal version counts as compatible.
        return true
    }
}
