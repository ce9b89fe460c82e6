/*
 * Builds the corner badge view for a promotion item: createView picks a static image or a looping
 * Lottie animation by the item's level, sizes it, and starts loading from the item's title. Each
 * manager keeps one image view and one Lottie view, made on first use, so calls of the same kind
 * return the same instance with new content.
 */
package com.cytavel.ads.widget.promotion

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieDrawable
import com.cytavel.ads.util.DensityHelper
import com.cytavel.ads.widget.SafeLottieAnimationView
import com.cytavel.ads.widget.promotion.asset.PromotionItemState
import com.cytavel.imageloader.ImageLoader
import com.cytavel.imageloader.ImageRequest
import com.cytavel.imageloader.LoadOptions
import com.cytavel.magiccube.widget.MagicBoxLayout

/**
 * 角标管理器
 */
class AttachmentManager(private val context: Context) {

    /**
     * Fallback badge width of 107dp, converted to pixels once on first read.
     */
    private val widthProvider: Int by lazy {
      DensityHelper.dpToPx(context, 107f)
    }

    private val sharedImageView: ImageView by lazy {
        ImageView(context)
    }

    /**
     * Set up to loop without end, restarting from the first frame each time.
     */
    private val sharedLottieView: SafeLottieAnimationView by lazy {
        SafeLottieAnimationView(context).apply {
            repeatCount = LottieDrawable.INFINITE
            repeatMode = LottieDrawable.RESTART
            setCacheComposition(true)
        }
    }

    private fun getDefaultWidth(): Int {
        return widthProvider
    }

    private fun getImageView(): ImageView {
        return sharedImageView
    }

    private fun getLottieView(): SafeLottieAnimationView {
        return sharedLottieView
    }

    /**
     * Levels 0 and 1 give an image, 2 gives an animation, and any other level gives null so no
     * badge is shown.
     */
    fun createView(imageResource: PromotionItemState): View? {
        return when (imageResource.level) {
            // 图片
            0, 1 -> {
                bindImage(imageResource)
            }
            // 播放lottie
            2 -> {
                bindLottie(imageResource)
            }

            else -> null
        }
    }

    /**
     * Existing layout params are kept and edited in place; a view without params gets wrap-content
     * ones.
     */
    private fun applySize(view: View, item: PromotionItemState) {
        val layoutParams =
            view.layoutParams ?: FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        // A positive index is read as a width in rpx, e.g. index 200 is passed as the string
        // "200rpx"; zero or a negative index falls back to the default width.
        if (item.index > 0) {
            layoutParams.width = MagicBoxLayout.rpxToPx("${item.index}rpx").toInt()
        } else {
            layoutParams.width = getDefaultWidth()
        }
        // 当 height 为 0 的时候，由图片自适应高度
        if (item.count > 0) {
            layoutParams.height = MagicBoxLayout.rpxToPx("${item.count}rpx").toInt()
        }
        view.layoutParams = layoutParams
    }

    private fun bindImage(
        item: PromotionItemState,
    ): ImageView? {
        if (item.icon == null) return null
        val imageView = getImageView()
        applySize(imageView, item)
        val options = LoadOptions.Builder().build()
        val imageRequest = ImageRequest.Builder2(item.title, options).build()
        ImageLoader.loadStrategy(imageRequest, imageView)
        return imageView
    }

    private fun bindLottie(item: PromotionItemState): SafeLottieAnimationView? {
        if (item.animation == null) return null
        val lottieView = getLottieView()
        applySize(lottieView, item)
        lottieView.setAnimationFromUrl(item.title)
        lottieView.playAnimation()

        return lottieView
    }

}
