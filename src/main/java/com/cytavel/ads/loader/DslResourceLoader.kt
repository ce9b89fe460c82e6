/*
 * Prefetches a DSL template through the cube manager's tracker and suspends the caller until the
 * tracker reports a result or an error, or the coroutine is cancelled. handle only forwards to
 * loadDsl, which turns the tracker's callback API into a suspend call with
 * suspendCancellableCoroutine. A local called flag, shared by the blank-src branch, the
 * cancellation handler and both callbacks, lets only the first outcome resume the continuation.
 */
package com.cytavel.ads.loader

import android.content.Context
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.loader.LoaderCallback
import com.cytavel.magiccube.v2.loader.PrefetchRequest
import com.cytavel.magiccube.v2.loader.Response as CubeResponse
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * DSL 模板加载（魔方模板）。
 */
internal class DslResourceLoader : ResourceHandler {

    override suspend fun handle(context: Context, request: ResourceRequest): Response<Any> {
        return loadDsl(context, request)
    }

    private suspend fun loadDsl(context: Context, request: ResourceRequest): Response<Any> {
        return suspendCancellableCoroutine { cont ->
            var called = false
            val url = request.src
            // A null, empty or whitespace-only src fails at once with code -1 and no tracker is
            // created, whereas the image loader treats the same case as success.
            if (url.isNullOrBlank()) {
                kotlin.runCatching {
                    AdDebugger()
                    if (!called) {
                        called = true
                        cont.resume(Response.error(-1, "dsl src 是空"))
                    }
                }.onFailure {
                    it.printStackTrace()
                }
            } else {
                val tracker = CubeManager.createTracker(context)
                val prefetchRequest = PrefetchRequest.Builder().apply {
                    setUrl(url)
                    // request.params is passed as the prefetch headers; it stays null unless the
                    // request was built with forDsl and non-null data.
                    setHeaders(request.params)
                }.build()
                // Registered before execute, so a cancellation that races with the tracker's
                // callback still goes through the same called check; this path reports code -2.
                cont.invokeOnCancellation {
                    if (!called) {
                        called = true
                        kotlin.runCatching {
                            AdDebugger()
                            cont.resume(Response.error(-2, "取消dsl的下载"))
                        }.onFailure {
                            it.printStackTrace()
                        }
                    }
                }
                // Success resumes with an empty Response and does not carry the prefetch
                // response. Errors always map to -1 and drop the tracker's own code and msg.
                tracker.execute(prefetchRequest, object : LoaderCallback {
                    override fun notifyResult(result: CubeResponse<Any>) {
                        kotlin.runCatching {
                            AdDebugger()
                            if (!called) {
                                called = true
                                cont.resume(Response.empty())
                            }
                        }.onFailure {
                            it.printStackTrace()
                        }
                    }

                    override fun notifyError(code: Int, msg: String) {
                        kotlin.runCatching {
                            AdDebugger()
                            if (!called) {
                                called = true
                                cont.resume(Response.error(-1, "资源下载失败"))
                            }
                        }.onFailure {
                            it.printStackTrace()
                        }
                    }

                })
            }
        }
    }
}
