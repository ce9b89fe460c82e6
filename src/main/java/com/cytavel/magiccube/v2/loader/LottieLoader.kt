/*
 * Preloads a Lottie animation from the URL in the StateModel's blockText value and maps the
 * outcome to an ApiResult. The fetch uses LottieCompositionFactory.fromUrl with a cache key built
 * from the URL. The suspended continuation is handed to the util LottieLoader's success and
 * failure listeners, which share one BooleanRef. A blank URL succeeds at once, while a null
 * composition or any thrown exception becomes a failure.
 */
package com.cytavel.magiccube.v2.loader

import android.content.Context
import com.airbnb.lottie.LottieComposition
import com.cytavel.magiccube.model.ApiResult
import com.cytavel.magiccube.model.contractmodel.StateModel
import com.cytavel.magiccube.parser.core.ErrorCodes
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref

class LottieLoader: Loader {
    override suspend fun load(
        context: Context,
        dispatcher: PreloadDispatcher,
        item: StateModel
    ): ApiResult<Any> {
        return loadLottie(context,dispatcher,item)
    }

    private suspend fun loadLottie(
        context: Context,
        dispatcher: PreloadDispatcher,
        item: StateModel
    ): ApiResult<Any> {
        val url: String? = dispatcher.getValue(item.blockText).string
        if (url.isNullOrBlank()) return ApiResult.ResultFactory.success(null)
        return try {
            var composition: LottieComposition? = suspendCancellableCoroutine { cont ->
                val isResume = Ref.BooleanRef()
                val result =
                    com.airbnb.lottie.LottieCompositionFactory.fromUrl(context, url, com.cytavel.magiccube.util.LottieLoader.buildCacheKey(url))
                result.addListener(com.cytavel.magiccube.util.LottieLoader.LottieSuccessListener(isResume, cont))
                result.addFailureListener(com.cytavel.magiccube.util.LottieLoader.LottieFailureListener(isResume, cont))
            }
            // Only a non-null composition counts as loaded. The composition itself is not
            // returned, and success carries null.
            when (composition) {
                null -> ApiResult.ResultFactory
                    .failure(ErrorCodes.StatusCodes.failureCode(), "Lottie 预加载失败")
                else -> ApiResult.ResultFactory
                    .success(null)
            }
        } catch (e: Throwable) {
            ApiResult.ResultFactory
                .failure(ErrorCodes.StatusCodes.failureCode(), "Lottie 预加载失败")
        }
    }
}
