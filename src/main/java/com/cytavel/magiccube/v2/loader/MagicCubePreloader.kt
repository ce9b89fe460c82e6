/*
 * Prefetches a remote template and then the resources its items name, reporting the outcome
 * through a callback. load runs on Dispatchers.IO in a shared scope, and the work has three
 * stages: fetchStyle turns the resource manager's callbacks into a suspend result, parseLayout
 * hands the layout items to a PreloadDispatcher, and downloadAll starts one loader job for each
 * item whose imageUrl matches a registry key. Jobs are split by item type. Default jobs run
 * unawaited, interrupt jobs are awaited and a failure among them fails the whole load, and block
 * jobs are awaited but only logged.
 */
package com.cytavel.magiccube.v2.loader

import android.content.Context

import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.magiccube.AppContextHolder
import com.cytavel.magiccube.CubeResource
import com.cytavel.magiccube.model.ApiResult
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.model.contractmodel.StateModel
import com.cytavel.magiccube.parser.code.StatusCodes
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.log.logDebug

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MagicCubePreloader(
    private val context: Context
) {
    /**
     * Maps a key to a Loader class that is instantiated by reflection. It is built on first use in
     * downloadAll and holds only the keys "img" and "lottie".
     */
    private val parserRegistry: HashMap<String, Class<out Loader>> by lazy {
        HashMap<String, Class<out Loader>>().apply {
            put("img", ImageLoader::class.java)
            put("lottie", LottieLoader::class.java)
        }
    }
    /**
     * One scope is shared by every load call and by every loader job, so jobs keep running after
     * the callback has been called.
     */
    private val scope = JobScope()

    /**
     * Returns at once, and the callback runs on an IO thread with success data always null.
     */
    fun load(request: PrefetchRequest, callback: (ApiResult<Any>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            try {
                // 1 拉取模版
                val styleResult = this@MagicCubePreloader.fetchStyle(request.url)
                // Either check sends the flow here. The null check also lets layoutModel be used
                // as non-null below.
                val layoutModel = styleResult.data?.layoutModel
                if (!styleResult.isSuccess || layoutModel == null) {
                    // 模版拉取失败
                    runSafely {
                        callback(
                            ApiResult.failure(
                                code = styleResult.code,
                                msg = styleResult.msg
                            )
                        )
                    }
                    // return@launch ends only this coroutine, so the success callback is skipped.
                    return@launch
                }
                // 2 下载资源文件
                val parseLayoutResult = this@MagicCubePreloader.parseLayout(request, layoutModel)
                if (!parseLayoutResult.isSuccess) {
                    // 下载资源文件失败
                    runSafely {
                        callback(ApiResult.failure(parseLayoutResult.code, parseLayoutResult.msg))
                    }
                    return@launch
                }
                // 3 返回成功
                runSafely {
                    callback(ApiResult.success(null))
                }
            } catch (t: Throwable) {
                runSafely {
                    callback(
                        ApiResult.failure(StatusCodes.exception(),
                            "try catch exception: " + t.toString()
                        )
                    )
                }
            }
        }
    }

    private suspend fun fetchStyle(url: String): ApiResult<StyleModel> {
        // Suspends until one of the callbacks resumes it. A second resume would throw
        // IllegalStateException, which is why isDispatched lets only the first outcome through.
        return suspendCoroutine { continuation ->
            var isDispatched = false
            try {
                val resource = CubeResource(url).apply {
                    size = System.currentTimeMillis()
                }
                AppContextHolder.resourceManager.fetch(object : AppContextHolder.Callback {
                    override fun getResource(): CubeResource {
                        return resource
                    }

                    override fun onSuccess(url: String, style: StyleModel) {
                        try {
                            // Later callbacks are ignored, and anything they throw is swallowed.
                            if (isDispatched)
                                return
                            isDispatched = true
                            val layoutModel = style.layoutModel
                            if (layoutModel != null) {
                                continuation.resume(ApiResult.success(style))
                            } else {
                                continuation.resume(ApiResult.failure(
                                    StatusCodes.unknown(),
                                    "layout is null"
                                ))
                            }
                        } catch (t: Throwable) {
                        }
                    }

                    override fun onError(url: String, errorCode: Int, message: String) {
                        try {
                            if (isDispatched)
                                return
                            isDispatched = true
                            continuation.resume(ApiResult.failure(
                                errorCode,
                                message
                            ))
                        } catch (t: Throwable) {
                        }
                    }
                })
            } catch (t: Throwable) {
                // Covers a synchronous throw from fetch. If a callback has already resumed, the
                // exception is dropped.
                if (!isDispatched) {
                    isDispatched = true;
                    continuation.resume(
                        ApiResult.failure(
                            StatusCodes.unknown(),
                            "exception $t"
                        )
                    )
                }
            }
        }
    }

    private suspend fun parseLayout(
        request: PrefetchRequest,
        model: LayoutViewModel
    ): ApiResult<Any> {
        val stateModels = model.configuration?.items
        // A null or empty items list succeeds without creating a dispatcher.
        if (stateModels.isNullOrEmpty()) {
            return ApiResult.success(null)
        }
        val expressionContext = ExpressionContext(request.headers)
        // The dispatcher gets the request headers as expression data, then all items, before any
        // loader job starts. Every loader receives this same instance.
        return PreloadDispatcher().apply {
            this.setData(expressionContext)
        }.let { preloadDispatcher ->
            preloadDispatcher.preloadAll(stateModels)
            // 等待下载完成
            downloadAll(preloadDispatcher, stateModels)
        }
    }

    private suspend fun downloadAll(
        preloadDispatcher: PreloadDispatcher,
        stateModels: List<StateModel>
    ): ApiResult<Any> {
        val blockDeferrds: MutableList<Deferred<ApiResult<Any>>> = ArrayList()
        val interruptDeferrds: MutableList<Deferred<ApiResult<Any>>> = ArrayList()
        val defaultDeferrds: MutableList<Deferred<ApiResult<Any>>> = ArrayList()
        // The mapNotNull result is unused, since the loop only fills the queues. For example,
        // items typed "block", "interrupt" and "x" with imageUrl "img" land one in each queue,
        // while an item with imageUrl "gif" gets no job.
        stateModels.mapNotNull { state ->
            val itemType = state.type
            parserRegistry[state.imageUrl]?.let { clazz ->
                (try {
                    // Needs a no-argument constructor. If instantiation throws, the item is
                    // skipped without a result.
                    val x = clazz.newInstance()
                    // async starts the load at once, so all queues download concurrently before
                    // anything is awaited.
                    this.scope.async {
                        x.load(this@MagicCubePreloader.context, preloadDispatcher, state)
                    }
                } catch (t: Throwable) {
                    null
                })?.also { deferrd ->
                    when (itemType) {
                        "interrupt" -> interruptDeferrds;
                        "block" -> blockDeferrds;
                        else -> defaultDeferrds;
                    }.apply { this.add(deferrd) }
                }
            }
        }
        // Awaited in a separate coroutine so downloadAll does not wait for it. The results are
        // only logged, and errors are swallowed.
        if (defaultDeferrds.isNotEmpty()) {
            this.scope.launch {
                try {
                    defaultDeferrds.awaitAll().also {
                        logDebug("default 队列 [" + it.size + "] 预下载结果: " + it.map { it.isSuccess });
                    }
                } catch (t: Throwable) {
                }
            }
        }
        if (interruptDeferrds.isNotEmpty()) {
            (try {
                // awaitAll throws on the first failed job. That becomes a one-element failure
                // list, so the find below returns it.
                interruptDeferrds.awaitAll()
            } catch (t: Throwable) {
                listOf(
                    ApiResult.failure(
                        StatusCodes.exception(),
                        "try catch exception: " + t.toString()
                    )
                )
            }).also {
                logDebug("interrupt 队列 [" + it.size + "] 预下载结果: " + it.map { it.isSuccess });
            }.find {
                // The first unsuccessful result is returned, and the block queue is then not
                // awaited.
                !it.isSuccess
            }?.also { return it }
        }
        if (blockDeferrds.isEmpty()) {
            return ApiResult.success(null)
        }
        // Waits for the block jobs. Success is returned whether they succeed, report failure or
        // throw.
        try {
            blockDeferrds.awaitAll()
        } catch (t: Throwable) {
            return ApiResult.success(null)
        }.also {
            logDebug("block 队列 [" + it.size + "] 预下载结果: " + it.map { it.isSuccess });
        }
        return ApiResult.success(null)
    }
}
