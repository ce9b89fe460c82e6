/*
 * Preloads a Lottie composition from a URL and reports the outcome as a Response. loadLottie
 * returns an empty response right away for a blank src. Otherwise it starts a fetch keyed by the
 * cube loader's cache key and suspends until the success or failure listener fires. A null
 * composition maps to -1, and any throwable, including the failure listener's exception rethrown
 * by resumeWithException, is caught and turned into -1 with its text.
 */
package com.cytavel.ads.loader

import android.content.Context
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.cytavel.magiccube.util.LottieLoader as CubeLottieLoader
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

internal class LottieLoader : ResourceHandler {

    override suspend fun handle(context: Context, request: ResourceRequest): Response<Any> {
        return loadLottie(context, request)
    }

    private suspend fun loadLottie(context: Context, request: ResourceRequest): Response<Any> {
        val url = request.src
        if (url.isNullOrBlank()) {
            return Response.empty()
        }
        try {
            val ok = suspendCancellableCoroutine<LottieComposition?> { cont ->
                var called = false
                val task = LottieCompositionFactory.fromUrl(context, url, CubeLottieLoader.buildCacheKey(url))
                task.addListener(LottieListener<LottieComposition> {
                    // The called flag and the isActive check keep a listener from resuming a
                    // continuation that has already been resumed or cancelled.
                    if (!called && cont.isActive) {
                        cont.resume(it)
                        called = true
                    }
                })
                task.addFailureListener(LottieListener<Throwable> {
                    if (!called && cont.isActive) {
                        cont.resumeWithException(it)
                        called = true
                    }
                })
            }
            return if (ok != null) {
                Response.empty()
            } else {
                Response.error(-1, "Lottie 预加载失败")
            }
        } catch (e: Throwable) {
            return Response.error(-1, "Lottie 预加载出错 $e")
        }
    }
}
