/*
 * Loads a Lottie animation from a URL into this view and loops it forever once it arrives. The
 * cache key ignores the URL's signature parameters.
 */
package com.cytavel.ui.spotlight

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieTask

fun LottieAnimationView.loadUrlCache(url: String?): LottieTask<LottieComposition>? {
    return try {
        url?.let {
            val task = LottieCompositionFactory.fromUrl(context, it, CacheKeyBuilder.buildCacheKey(it))
            task.addListener { composition ->
                apply {
                    setComposition(composition)
                    repeatCount = -1
                    playAnimation()
                }
            }
            setFailureListener {
                it.printStackTrace()
            }
            task.addFailureListener {
                it.printStackTrace()
            }
            // Returns from the whole function, so the null below is reached only when url is null;
            // the returned task lets callers add or remove listeners.
            return task
        }
        return null
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}
