/*
 * Loads the images and Lottie animations a promotion needs and folds them into a single
 * PromotionResult. load runs everything on Dispatchers.IO. It starts one async job per creative
 * plus three jobs for the head, pendant and background assets, and all four steps share the
 * withContext scope. The creatives are awaited first, then the three page assets in a fixed order,
 * and the first failure found is returned. Every asset download goes through loadAssetByType,
 * which picks loadDrawable or loadLottie from a numeric type.
 */
package com.cytavel.ads.widget.promotion.loader

import android.graphics.drawable.Drawable
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBErrorCode
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.promotion.PromotionResult
import com.cytavel.ads.widget.promotion.asset.PromotionItemState
import com.cytavel.imageloader.ImageLoader
import com.cytavel.imageloader.ImageRequest
import com.cytavel.magiccube.util.LottieLoader
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class PromotionResourceLoader : AdLoader {

    /**
     * Creative failures win over page-asset failures. The head, pendant and background are then
     * checked in that order, so if both the head and the background fail, the head's failure is
     * returned.
     */
    override suspend fun load(headBean: HBAdSourcesBean, creativeList: List<HBAdCreativeBean?>): PromotionResult = withContext(Dispatchers.IO) {
       try {
           // All creative downloads start at once. Each loadCreative catches its own errors, so
           // each job yields a result rather than throwing.
           val creativeResults = creativeList.map { creativeBean -> async { loadCreative(creativeBean) } }
           val ext = headBean.ext
           // Only the head is required. A null or empty head URL yields a 10003 failure, while the
           // missing pendant or background below yields success(null).
           val headTask: Deferred<PromotionResult> =
               startResourceLoad(
                   ext?.headBackgroundImage,
                   0,
                   0,
                   0,
                   this,
                   PromotionResult.failure(10003, "头图素材没有配置"),
               )
           val pendantTask: Deferred<PromotionResult> =
               startResourceLoad(
                   ext?.pendant?.url,
                   ext?.pendant?.type ?: 0,
                   ext?.pendant?.width ?: 0,
                   ext?.pendant?.height ?: 0,
                   this,
                   PromotionResult.success(null),
               )
           val backgroundTask: Deferred<PromotionResult> =
               startResourceLoad(
                   ext?.backgroundImageUrl,
                   0,
                   0,
                   0,
                   this,
                   PromotionResult.success(null),
               )


           // 任一创意素材下载失败即返回
           val creativeResultList = awaitAll(*creativeResults.toTypedArray())
           // Only the first failed creative is reported, even if several failed.
           creativeResultList.firstOrNull { !it.isSuccess }?.let { failedResult ->
               return@withContext failedResult
           }

           // 三个素材全部成功，组合结果返回；任一失败，直接返回失败结果
           val itemList = awaitResults(listOf(headTask, pendantTask, backgroundTask))
           // These indices depend on the order of the list passed to awaitResults: head, pendant,
           // background.
           val headResult = itemList[0]
           val pendantResult = itemList[1]
           val backgroundResult = itemList[2]

           headResult.takeIf { !headResult.isSuccess } ?.let {
               return@withContext headResult
           }
           pendantResult.takeIf { !pendantResult.isSuccess } ?.let {
               return@withContext pendantResult
           }
           backgroundResult.takeIf { !backgroundResult.isSuccess } ?.let {
               return@withContext backgroundResult
           }
           // Reached only when all three results succeeded, including the success(null) defaults
           // for a missing pendant or background.
           return@withContext PromotionResult.successWithAds(headResult.firstAd, pendantResult.firstAd, backgroundResult.firstAd)
       } catch (e: Throwable) {
           return@withContext PromotionResult.failure(HBErrorCode.Market_ErrorFileDownloadsException, e.toString())
       }
    }

    /**
     * A null bean has a null templateId and ends in the unsupported-template failure. A temp_img
     * or temp_gif creative with an empty image URL falls through to that same failure at the end.
     */
    private suspend fun loadCreative(creativeBean: HBAdCreativeBean?): PromotionResult = withContext(Dispatchers.IO) {
       try {
           val imageMode = creativeBean?.modeSegment
           val imageUrl = imageMode?.image?.url
           if (creativeBean?.templateId == "temp_img" || creativeBean?.templateId == "temp_gif") {
               if (!imageUrl.isNullOrEmpty()) {
                   val iconItemState = loadAssetByType(imageUrl, 0)
                   val iconDrawable = iconItemState?.icon
                   if (iconDrawable != null) {
                       // The loaded drawable is written back into the creative's segment map, so
                       // the creative bean itself carries the asset after loading.
                       imageMode?.segment?.put("specialDrawable", iconDrawable)
                       return@withContext PromotionResult.success(iconItemState)
                   } else {
                       return@withContext PromotionResult.failure(HBErrorCode.Market_ErrorFileDownloadsFailed, "创意素材下载失败")
                   }
               }
           }

           if (creativeBean?.templateId == "temp_gif_json") {
               if (!imageUrl.isNullOrEmpty()) {
                   val lottiesItemState = loadAssetByType(imageUrl, 2)
                   val lottiesComposition = lottiesItemState?.animation
                   if (lottiesComposition != null) {
                       imageMode?.segment?.put("specialLottie", lottiesComposition)
                       return@withContext PromotionResult.success(lottiesItemState)
                   } else {
                       return@withContext PromotionResult.failure(HBErrorCode.Market_ErrorFileDownloadsFailed, "创意素材下载失败")
                   }
               } else {
                   // Unlike the image templates, temp_gif_json with no URL fails here directly.
                   // The result is the same 10003 error as the fallback.
                   return@withContext PromotionResult.failure(10003, "创意模版不支持")
               }
           }

           return@withContext PromotionResult.failure(10003, "创意模版不支持")
       } catch (e: Throwable) {
           return@withContext PromotionResult.failure(HBErrorCode.Market_ErrorFileDownloadsException, e.toString())
       }
    }

    /**
     * Nothing here suspends. The function only starts a child job in the given scope, so the
     * caller decides when to await it.
     */
    private suspend fun startResourceLoad(
        url: String?,
        loadType: Int,
        width: Int,
        height: Int,
        scope: CoroutineScope,
        defaultResult: PromotionResult,
    ): Deferred<PromotionResult> {
        // The default result is wrapped in async so callers can treat configured and missing
        // assets the same way.
        return if (url.isNullOrEmpty()) {
            scope.async { defaultResult }
        } else {
            scope.async {
                loadAsset(url, loadType, width, height)
            }
        }
    }

    // 依次等待各个任务完成
    private suspend fun awaitResults(tasks: List<Deferred<PromotionResult>>): List<PromotionResult> {
        // The tasks are awaited one by one. They already run in parallel, so this only fixes the
        // order of the results, which matches the input order.
        return tasks.map { awaitResult(it) }
    }

    private suspend fun awaitResult(task: Deferred<PromotionResult>): PromotionResult {
        return task.await()
    }

    private suspend fun loadAsset(
        url: String,
        loadType: Int,
        width: Int,
        height: Int,
    ): PromotionResult = withContext(Dispatchers.IO) {
        // Type 0 or 1 loads a drawable and type 2 loads a Lottie animation. Any other type, or an
        // empty URL, returns null and becomes a download failure.
        val itemState = loadAssetByType(url, loadType)
        if (itemState != null) {
            // The item state's fields are reused to carry the pendant's size. For example, type 2
            // with width 120 and height 80 gives level 2, index 120 and count 80. The head and
            // background always pass 0, 0, 0.
            itemState.level = loadType
            itemState.index = width
            itemState.count = height
            PromotionResult.success(itemState)
        } else {
            PromotionResult.failure(HBErrorCode.Market_ErrorFileDownloadsFailed, "资源下载失败")
        }
    }

    private suspend fun loadAssetByType(url: String, type: Int): PromotionItemState? {
        if (url.isEmpty()) return null

        // title stores the source URL in both branches.
        return when(type) {
            // 图片
            0, 1 -> {
                loadDrawable(url)?.let { drawable ->
                    PromotionItemState().apply {
                        level = type
                        icon = drawable
                        title = url
                    }
                }
            }
            // 动画
            2 -> {
                loadLottie(url)?.let { composition ->
                    PromotionItemState().apply {
                        level = type
                        animation = composition
                        title = url
                    }
                }
            }
            // 其它
            else -> return null
        }
    }

    /**
     * 加载图片
     *
     * @param url 图片的地址
     * @return 图
     */
    private suspend fun loadDrawable(url: String): Drawable? {
        // The image is loaded synchronously with the application context, which is why every
        // caller runs on Dispatchers.IO.
        val context = AdsManager.application
        val imageRequest = ImageRequest.create(url)
        return ImageLoader.loadDrawableSync(imageRequest, context)
    }

    /**
     * 加载lottie动画
     *
     * @param url 动画的地址
     * @return 动画
     */
    private suspend fun loadLottie(url: String): LottieComposition? {
        val context = AdsManager.application
        // The result is turned into a suspension: a loaded composition resumes the coroutine with
        // the composition, and a Lottie failure resumes it with the exception.
        return suspendCancellableCoroutine { continuation ->
            var cancelled = false
            // The cache key comes from LottieLoader.buildCacheKey for the same URL.
            val listener = LottieCompositionFactory.fromUrl(context, url, LottieLoader.buildCacheKey(url))
            // The flag and the isActive check together ensure the continuation is resumed at most
            // once. A callback that arrives after cancellation, or after the other listener has
            // fired, is ignored.
            listener.addListener {
                if (!cancelled) {
                    if (continuation.isActive) {
                        continuation.resume(it)
                        cancelled = true
                    }
                }
            }
            // The exception thrown here reaches loadAssetByType's caller. loadCreative's catch
            // turns it into a download-exception failure.
            listener.addFailureListener {
                if (!cancelled) {
                    if (continuation.isActive) {
                        continuation.resumeWithException(it)
                        cancelled = true
                    }
                }
            }
        }
    }
}
