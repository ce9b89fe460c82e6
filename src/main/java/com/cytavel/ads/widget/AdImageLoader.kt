/*
 * Warms image caches for ad creatives ahead of display, despite the show prefixes; no view is
 * drawn here. Splash images, trigger icons and button images each turn their URL key into a local
 * cache path and size an ImageItem from screen metrics or fixed dp values. Bitmap items go to
 * preloadImages, and JSON-type assets go to LottieCompositionCache. buildRequestOptions is shared
 * by the async preload path and the blocking loadDrawable.
 */
package com.cytavel.ads.widget

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glideMock.Priority
import com.bumptech.glideMock.Glide
import com.bumptech.glideMock.request.RequestListener
import com.bumptech.glideMock.request.RequestOptions
import com.bumptech.glideMock.request.target.Target
import com.bumptech.glideMock.load.DataSource
import com.bumptech.glideMock.load.engine.GlideException
import com.bumptech.glideMock.load.engine.DiskCacheStrategy
import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdTriggerInfo
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.feedback.widget.FeedbackDpUtil
import com.cytavel.ads.util.AdUrlCollector
import com.cytavel.ads.util.DensityHelper
import com.cytavel.ads.util.ImageCachePaths
import com.cytavel.ads.widget.splash.handler.LottieCompositionCache

object AdImageLoader {

    /**
     * Preloads the splash image from its local cache path rather than the remote URL. It returns
     * silently on a missing image URL, an empty cache path or a missing openScreenType.
     */
    fun showOpenScreenImage(context: Context, creativeBean: HBAdCreativeBean, dcimCacheDir: String = AdConstants.dcimPath) {
        val imageUrl = creativeBean.modeSegment?.image?.url
        if (imageUrl.isNullOrEmpty()) {
            //图片url为空
            return
        }
        //缓存路径
        val cachePath: String? = ImageCachePaths.getCachePath(AdUrlCollector.getUrlKey(imageUrl, true), dcimCacheDir)
        if (cachePath.isNullOrEmpty()) {
            //缓存路径为空，无法有效取到缓存
            return
        }
        //开屏类型
        val openScreenType = creativeBean.ext?.openScreenConfig?.openScreenType
                ?: return

        //依据屏幕宽高进行裁剪
        val width = FeedbackDpUtil.getScreenWidth(context)
        var height = FeedbackDpUtil.getScreenHeight(context)
        // Type 2 leaves a 90dp strip out of the height; for example, a 1920px screen where
        // dpToPx(90f) returns 270 gives 1650.
        if (openScreenType == 2) {
            height -= DensityHelper.dpToPx(90f)
        }
        val imageItem = ImageItem().apply {
            this.imageUrl = cachePath
            // Width and height are stored crossed, and preloadImages passes (height, width) to
            // override and preload, so the request ends up sized screen width by the adjusted
            // height.
            this.height = width
            this.width = height
            useCenterCrop()
        }
        preloadImages(context, listOf(imageItem))
    }

    /**
     * Types 0 and 1 become a 90dp center-cropped square that prefers the cache path and falls back
     * to the remote icon URL. Type 2 becomes a LocalImageItem holding both for Lottie. Any other
     * type loads nothing.
     */
    fun showTriggerIcon(context: Context, triggerInfo: HBAdTriggerInfo, dcimCacheDir: String = AdConstants.dcimPath) {
        val triggerIcon = triggerInfo.triggerIcon ?: return
        val triggerImageType = triggerInfo.triggerImageType
        if (triggerIcon.isBlank()) {
            //特殊图标地址为空
            return
        }
        //缓存路径
        val cachePath: String? = ImageCachePaths.getCachePath(AdUrlCollector.getUrlKey(triggerIcon, true), dcimCacheDir)

        val imageItem: ImageItem? = when (triggerImageType) {
            0, 1 -> {
                ImageItem().apply {
                    imageUrl = cachePath.takeIf { !it.isNullOrBlank() } ?: triggerIcon
                    width = DensityHelper.dpToPx(90f)
                    height = DensityHelper.dpToPx(90f)
                    useCenterCrop()
                }
            }
            2 -> {
                /*
                 * json
                 */
                LocalImageItem().apply {
                    this.imageUrl = triggerIcon
                    this.localPath = cachePath
                }
            }
            else -> null
        }

        if (imageItem != null) {
            showItems(context, listOf(imageItem))
        }
    }

    /**
     * Type 2 buttons go to LottieCompositionCache; other types are preloaded as bitmaps sized by
     * interactionType. A null config, a null button URL or an empty cache path ends the call.
     */
    fun showButtonImage(context: Context, creativeBean: HBAdCreativeBean, dcimCacheDir: String = AdConstants.dcimPath) {
        val openScreenConfig = creativeBean.ext?.openScreenConfig ?: return
        val buttonImageUrl = openScreenConfig.buttonImageUrl ?: return

        //缓存路径
        val cachePath: String? = ImageCachePaths.getCachePath(AdUrlCollector.getUrlKey(buttonImageUrl, true), dcimCacheDir)
        if (cachePath.isNullOrEmpty()) {
            return
        }

        if (openScreenConfig.buttonImageType == 2) {
            // json
            LottieCompositionCache.load(context, buttonImageUrl, cachePath)
        } else {
            // other
            val config = creativeBean.ext?.openScreenConfig ?: return

            var width = FeedbackDpUtil.getScreenWidth(context)
            var height = FeedbackDpUtil.getScreenHeight(context)
            //依据展现配置计算尺寸
            when (config.interactionType) {
                1 -> {
                    // Full width at 3.41:1, truncated: a 1080px width gives 316.
                    height = (width / 3.41).toInt()
                }
                2, 3 -> {
                    width = DensityHelper.dpToPx(116f)
                    height = DensityHelper.dpToPx(116f)
                }
                4 -> {
                    // Same at 1.78:1, where 1080 gives 606; unlisted types keep the full screen
                    // size.
                    height = (width / 1.78).toInt()
                }
                else -> {
                }
            }
            val imageItem = ImageItem().apply {
                imageUrl = cachePath
                this.height = width
                this.width = height
                useCenterCrop()
            }
            preloadImages(context, listOf(imageItem))
        }
    }

    /**
     * Builds the same sized, transformed request as preloadImages but waits on submit().get(), so
     * it blocks its caller; any Throwable yields null.
     */
    fun loadDrawable(context: Context, image: ImageItem): Drawable? {
        try {
            val request = Glide.with(context).load(image.imageUrl)
            if (image.width > 0 && image.height > 0) {
                request.override(image.height, image.width)
            }
            return request.apply(
                    buildRequestOptions(image)
            ).submit().get()
        } catch (e: Throwable) {

        }
        return null
    }

    /**
     * Items with a blank URL are skipped; LocalImageItem goes to Lottie, and others are preloaded
     * one by one.
     */
    private fun showItems(context: Context, images: List<ImageItem>) {
        images.forEach {
            val imageUrl = it.imageUrl
            if (imageUrl.isNullOrBlank()) {
                return@forEach
            }
            when (it) {
                is LocalImageItem -> {
                    showSplashImage(context, imageUrl, it.localPath)
                }
                else -> {
                    preloadImages(context, listOf(it))
                }
            }
        }

    }

    private fun showSplashImage(context: Context, url: String, cachePath: String?) {
        LottieCompositionCache.load(context, url, cachePath)
    }


    /**
     * 预加载
     */
    fun preloadImages(context: Context, images: List<ImageItem>) {
        // A Throwable from one item is swallowed so the remaining items still load.
        images.forEach {
            try {
                val request = Glide.with(context).load(it.imageUrl)
                if (it.width > 0 && it.height > 0) {
                    request.override(it.height, it.width)
                }
                // Override is set only when both sides are positive; afterwards non-positive sides
                // are rewritten to Integer.MIN_VALUE on the caller's own item.
                it.height = if (it.height > 0) it.height else Integer.MIN_VALUE
                it.width = if (it.width > 0) it.width else Integer.MIN_VALUE
                request.listener(
                        PreloadListener()
                ).apply(
                        buildRequestOptions(it)
                ).diskCacheStrategy(
                        DiskCacheStrategy.DATA
                ).priority(
                        Priority.IMMEDIATE
                ).preload(it.height, it.width)
            } catch (e: Throwable) {

            }

        }
    }

    /**
     * Center-inside and fit-center share fitCenterTransform; the default scale type gets plain
     * options.
     */
    private fun buildRequestOptions(imageItem: ImageItem): RequestOptions {
        return when {
            imageItem.isCenterInside() -> RequestOptions.fitCenterTransform()
            imageItem.isFitCenter() -> RequestOptions.fitCenterTransform()
            imageItem.isCenterCrop() -> RequestOptions.centerCropTransform()
            else -> RequestOptions()
        }
    }

    /**
     * Logs the model on both outcomes; returning false leaves each event unconsumed.
     */
    class PreloadListener : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            AdLog.log("preload failed : onResourceReady,model:$model")
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            AdLog.log("onResourceReady,model:$model")
            return false
        }
    }
}
