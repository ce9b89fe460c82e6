/*
 * Preloads page styles along two paths. The first is a URL queue: preload and enqueue add URLs to
 * a FIFO, and a single coroutine loop drains it through AppContextHolder.fetchStyle, then notifies
 * every listener registered for that URL. The second is request based: preloadRequest reads the
 * PageCache first and otherwise loads the style through StyleLoader; preloadBatch runs many of
 * these and merges their results. Timeouts are delayed messages on the main-thread Handler,
 * cancelled when a result arrives first. Shared state is the queue, the running flag, the listener
 * map and the cache.
 */
package com.cytavel.magiccube.v2

import android.content.Context
import com.cytavel.magiccube.parser.core.ErrorCodes
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import com.cytavel.magiccube.AppContextHolder
import com.cytavel.magiccube.CubeResource
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.util.TextTools
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.js.JsBridgeBuilder
import com.cytavel.magiccube.v2.log.debug
import com.cytavel.magiccube.v2.log.error
import com.cytavel.magiccube.v2.render.CacheItem
import com.cytavel.magiccube.v2.render.CacheRequest
import com.cytavel.magiccube.v2.render.CacheResult
import com.cytavel.magiccube.v2.render.PageCache
import com.cytavel.magiccube.v2.render.PageListener
import com.cytavel.magiccube.v2.render.PageMeta
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

object PreloadManager {


    /**
     * FIFO of URLs waiting to be fetched; addAll and removeFirst run under a lock on this list.
     */
    private val pendingUrls = LinkedList<String>()
    /**
     * Only the caller whose compareAndSet flips this from false to true starts a consumer loop, so
     * at most one loop drains the queue at a time.
     */
    private val running = AtomicBoolean(false)   // true = 正在消费

    /**
     * Listeners grouped by URL. When a URL finishes, its whole list is removed before notifying,
     * so each registration is called once.
     */
    private val callbackMap: HashMap<String, ArrayList<PageListener>> by lazy {
        HashMap<String, ArrayList<PageListener>>()
    }
    /**
     * Timeout tasks are posted here, so they run on the main thread, not on the thread that
     * started the load.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds successful CacheItems keyed by a request's processed key.
     */
    private val cache = PageCache()

    /**
     * Registers the listener, then queues the URL. A blank URL gets error 198 at once and nothing
     * is queued.
     */
    fun preload(url: String, callback: PageListener) {
        if (url.isBlank()) {
            callback.notifyError(198, "url 是空")
            return
        }
        synchronized(callbackMap) {
            val list =   callbackMap[url]?: ArrayList()
            // A listener already waiting on this URL is not added twice and does not queue the URL
            // again. A different listener joins the same list and queues the URL once more; the
            // first completion notifies the whole list.
            if (list.contains(callback)) {
                return
            }
            list.add(callback)
            callbackMap[url] = list
        }
        enqueue(listOf(url)) // 只入队当前url
    }


    /** 追加一批 URL 并确保消费者已启动 */
    fun enqueue(urls: List<String>) {
        // An empty batch neither queues anything nor starts the consumer.
        if (urls.isEmpty()) return

        synchronized(pendingUrls) {
            pendingUrls.addAll(urls)
        }
        // Callers that lose this race only append; the running loop or its restart check picks up
        // their URLs.
        if (running.compareAndSet(false, true)) {
            consume()
        }
    }

    /**
     * Builds a StyleModel from raw JSON and stores it under the key from TextTools.styleKey, using
     * an empty key when that returns null. Exceptions from parseViewModel reach the caller.
     */
    @Throws(Exception::class)
    fun saveStyle(json: String) {
        // 保存样式
        val schemeUrl = TextTools.styleKey(json) ?: ""
        val styleModel = StyleModel().apply {
            styleString = json
            styleUrl = schemeUrl
            layoutModel = parseViewModel()
        }
        AppContextHolder.putStyle(schemeUrl, styleModel)
    }


    /**
     * Drains the queue on the IO dispatcher. A URL whose StyleCache entry is valid notifies its
     * listeners straight away; any other URL is handed to fetchStyle, whose callbacks notify them
     * later.
     */
    private fun consume() {

        GlobalScope.launch(Dispatchers.IO) {
            // The loop stops once the queue is empty. After running is cleared the queue is checked
            // again, so URLs added while the loop was exiting are still picked up.
            while ((pendingUrls.isNotEmpty() && running.get())) {
                // 取出队列中的url，加载完成后通知该url的所有监听器
                val url = synchronized(pendingUrls) {
                    // removeFirst runs under the same lock that enqueue uses for addAll.
                    pendingUrls.removeFirst()
                }

                //当前缓存有效，不需要请求，直接执行回调
                if (StyleCache.isValid(url)) {
                    synchronized(callbackMap) {
                        // The list is removed from the map before it is iterated, so a listener
                        // registering during notification starts a new list.
                        callbackMap.remove(url)?.forEach {
                            it.notifyLoaded(url)
                        }
                    }
                    continue
                }
                // Per-URL listener; fetchStyle can reach the URL's CubeResource through getCache.
                val cor: AppContextHolder.CacheListener = object : AppContextHolder.CacheListener {
                    private val cache: CubeResource = CubeResource(url)

                    override fun getCache(): CubeResource {
                        return cache
                    }

                    override fun onCacheSuccess(url: String, style: StyleModel) {
                        // Listener calls go through runSafely and hold the callbackMap lock while
                        // the list is taken out and iterated.
                        runSafely {
                            synchronized(callbackMap) {
                                callbackMap.remove(url)?.forEach {
                                    it.notifyLoaded(url)
                                }
                            }
                        }
                    }

                    override fun onCacheError(url: String, errorCode: Int, errorMessage: String) {
                        // The same text that is logged is passed to every listener, together with
                        // the loader's error code.
                        val bugMsg =
                            "$url 缓存失败! errorCode: $errorCode $errorMessage"
                        error(bugMsg)
                        runSafely {
                            synchronized(callbackMap) {
                                callbackMap.remove(url)?.forEach {
                                    it.notifyError(errorCode, bugMsg)
                                }
                            }
                        }

                    }
                }
                // The loop goes on to the next URL once this call returns; success or failure
                // arrives through the listener above.
                AppContextHolder.fetchStyle(cor)
            }

            running.set(false)
            // Only one restart can win the compareAndSet, so an enqueue racing with the exit does
            // not start a second loop.
            if (synchronized(pendingUrls) { pendingUrls.isNotEmpty() } && running.compareAndSet(false, true)) {
                consume()
            }
        }

    }

    /**
     * 批量预加载
     */
    fun preloadBatch(
        requests: List<CacheRequest>,
        callback: ((CacheResult<List<CacheResult<CacheItem>>>) -> Unit)? = null
    ) {
        // Runs with no overall timeout, since -1 is not positive. Before forwarding the result, it
        // caches every successful item under its request's processed key; putCache also skips
        // items that are not successful.
        preloadBatch(requests, -1L) { result ->
            result.data?.forEach {
                val cacheItem = it.data
                val processed = it.request?.processed
                if (it.isSuccess) {
                    putCache(processed, cacheItem)
                }
            }
            callback?.invoke(result)
        }
    }

    /**
     * 批量预加载, 并行加载所有请求，全部返回后合并回调
     *
     * @param requests 预加载请求集合
     * @param timeout 超时时间，小于等于0时不设超时
     * @param callback 合并回调，结果和请求集合一一对应
     */
    fun preloadBatch(
        requests: List<CacheRequest>,
        timeout: Long,
        callback: (CacheResult<List<CacheResult<CacheItem>>>) -> Unit
    ) {

        // An empty request list is answered right away with paramsError and an empty data list.
        if (requests.isEmpty()) {

            val result = CacheResult<List<CacheResult<CacheItem>>>().also {
                it.data = arrayListOf()
                it.status = ErrorCodes.StatusCodes.paramsError()
                it.message = "批量预加载 meta data 失败，requests 为空"
                error(it.message)
            }
            callback.invoke(result)
            return
        }
        // Results are stored by request index. valueAt walks keys in ascending order, so a
        // complete result list matches request order.
        val resultArr = SparseArray<CacheResult<CacheItem>>(requests.size)
        //超时任务
        var isTimeOut = false
        // A positive timeout schedules a main-thread task that sets isTimeOut, so later request
        // results are ignored. It reports only the results gathered so far. For example, with 3
        // requests where indices 0 and 2 finished, data is [r0, r2].
        val taskUid = if (timeout > 0) {
            scheduleTimeout(timeout) {
                isTimeOut = true
                val result = CacheResult<List<CacheResult<CacheItem>>>().also {
                    it.status = ErrorCodes.StatusCodes.timeout()
                    it.message = "批量预加载任务超时"
                    it.data = ArrayList<CacheResult<CacheItem>>(resultArr.size()).apply {
                        for (i in 0..<resultArr.size()) {
                            add(resultArr.valueAt(i))
                        }
                    }
                    error(it.message)
                }
                callback.invoke(result)
            }
        } else null
        val hts = System.currentTimeMillis()
        requests.forEachIndexed { index, request ->
            //单个任务不设超时，由总任务超时控制
            preloadRequest(request, 0) {
                if (isTimeOut) return@preloadRequest
                //将结果塞入到数组中，顺便用于判定是否任务结束
                resultArr.put(index, it)
                // Completion is found by count. With 3 requests, the third distinct index put
                // makes the size 3, which cancels the timer and fires the success callback.
                if (resultArr.size() == requests.size) {
                    //正常任务返回，取消超时任务
                    taskUid?.let(::cancelTimeout)
                    debug("批量预加载完成! ${System.currentTimeMillis() - hts}")
                    callback.invoke(CacheResult<List<CacheResult<CacheItem>>>().also {
                        it.data = ArrayList<CacheResult<CacheItem>>(resultArr.size()).apply {
                            for (i in 0..<resultArr.size()) {
                                add(resultArr.valueAt(i))
                            }
                        }
                        it.status = ErrorCodes.StatusCodes.success()
                    })
                }
            }
        }
    }

    /**
     * 请求单个预加载任务，先读缓存，未命中再加载样式
     */
    fun preloadRequest(
        request: CacheRequest,
        timeout: Long,
        callback: (CacheResult<CacheItem>) -> Unit
    ) {
        // Set by the timeout task. Every later path checks it and returns without calling back, so
        // the callback fires at most once per path that returns.
        var isTimeOut = false

        val taskId = if (timeout > 0) {
            scheduleTimeout(timeout) {
                isTimeOut = true
                callback.invoke(CacheResult<CacheItem>().also {
                    it.status = ErrorCodes.StatusCodes.timeout()
                    it.message = "任务超时"
                    it.request = request
                    it.data = null
                    error(it.message)
                })
            }
        } else null
        debug("开始预加载: ${request.url}")
        //读取缓存，如果读取成功则立即回调
        val cacheItem = loadCache(request.processed)
        // Only a non-null, successful cached item counts as a hit.
        if (cacheItem != null && cacheItem.isSuccess()) {
            if (isTimeOut) return
            taskId?.let(::cancelTimeout)
            debug("预加载读缓存成功: ${cacheItem.getUrl()}")
            callback.invoke(CacheResult<CacheItem>().also {
                it.request = request
                it.status = ErrorCodes.StatusCodes.success()
                it.data = cacheItem
            })
            return
        }
        val context: Context? = try {
            // The request's own context is used first. Any Throwable while getting the starter's
            // context is treated as no context.
            request.context ?: CubeManager.starter.context
        } catch (th: Throwable) {
            th.printStackTrace()
            null
        }
        // With no context the callback gets an error result and no style is loaded.
        if (context == null) {
            if (isTimeOut) return
            taskId?.let(::cancelTimeout)
            callback.invoke(CacheResult<CacheItem>().also {
                it.status = ErrorCodes.StatusCodes.paramsError()
                it.request = request
                it.message = "预加载失败，context 为空"
                it.data = null
                error(it.message)
            })
            return
        }
        //加载样式
        StyleLoader(null).load(request.url,
            null,
            JsBridgeBuilder(context).also {
                it.bindExpressionContext(ExpressionContext(request.params))
            },
            { style, jsEngine, params ->
                if (isTimeOut) return@load
                taskId?.let(::cancelTimeout)
                //style加载成功开始更新数据
                val item = PageMeta(request).also {
                    it.statusCode = ErrorCodes.StatusCodes.success()
                    it.errorText = ""
                    it.styleRef = style
                    it.scriptRef = jsEngine
                }
                debug("预加载成功: ${style.styleUrl}")
                // Loader params replace the item's params, and null values are dropped. For
                // example, {a=1, b=null} leaves only a.
                if (!params.isNullOrEmpty()) {
                    item.getParams().clear()
                    params.forEach { (k, v) -> if (v != null) item.getParams()[k] = v }
                }
                // Writes to the cache only when the request asks for it; the batch wrapper at the
                // top caches successes either way.
                if (request.cached) {
                    // 写入缓存
                    putCache(request.processed, item)
                }
                callback.invoke(CacheResult<CacheItem>().also {
                    it.request = request
                    it.status = ErrorCodes.StatusCodes.success()
                    it.data = item
                })
            }) { url, errorCode, errorMessage ->
            if (isTimeOut) return@load
            taskId?.let(::cancelTimeout)
            val result = CacheResult<CacheItem>().also {
                it.status = errorCode
                it.request = request
                // A null loader message is replaced by the fixed default text.
                it.message = errorMessage ?: "预加载出现，未知错误"
                it.data = null
                error("预加载失败[${it.message}] $url ")
            }
            callback.invoke(result)
        }
    }

    private fun cancelTimeout(taskUid: String) {
        // Removes the message by the same hashCode that scheduleTimeout set as what.
        mainHandler.removeMessages(taskUid.hashCode())
    }

    /**
     * Returns a random UUID whose hashCode tags the delayed message, so cancelTimeout can find it.
     */
    private fun scheduleTimeout(timeout: Long, task: Runnable): String {
        val uid = UUID.randomUUID().toString()
        val msg = Message.obtain(mainHandler, task).also {
            it.what = uid.hashCode()
        }
        mainHandler.sendMessageDelayed(msg, timeout)
        return uid
    }

    /**
     * Builds the cache key from the Map's toString form and urlKey. It returns null when either is
     * missing or empty, or when key building throws.
     */
    private fun renderStyle(urlKey: String?, urlParams: Map<String, Any?>?): String? {
        if (urlKey.isNullOrBlank() || urlParams.isNullOrEmpty()) {
            return null
        }

        return try {
            TextTools.paramsKey("$urlParams", urlKey)
        } catch (th: Throwable) {
            th.printStackTrace()
            null
        }
    }

    /**
     * Reads from the in-memory cache without removing the entry.
     */
    fun loadStyle(urlKey: String?, urlParams: Map<String, Any?>?): CacheItem? {
        val loadKey = renderStyle(urlKey, urlParams)
        if (loadKey.isNullOrBlank()) {
            return null
        }
        return cache.get(loadKey)
    }

    /**
     * Returns the in-memory entry and also removes it from the cache.
     */
    fun loadStyleFromDisk(urlKey: String?, urlParams: Map<String, Any?>?): CacheItem? {
        val loadKey = renderStyle(urlKey, urlParams)
        if (loadKey.isNullOrBlank()) {
            return null
        }
        return cache.remove(loadKey)
    }

    /**
     * Ignores null items and items whose key is null or blank.
     */
    fun removeCache(item: CacheItem?) {
        if (item == null || item.getKey().isNullOrBlank()) {
            return
        }
        cache.remove(item.getKey()!!)
    }

    /**
     * A null or blank key is a miss.
     */
    private fun loadCache(loadKey: String?): CacheItem? {
        if (loadKey.isNullOrBlank()) {
            return null
        }
        return cache.get(loadKey)
    }

    /**
     * Only successful items are stored; a null item or a blank key is ignored.
     */
    private fun putCache(loadKey: String?, item: CacheItem?) {
        if (loadKey.isNullOrBlank()) {
            return
        }
        if (item != null && item.isSuccess()) {
            cache.put(loadKey, item)
        }
    }

}
