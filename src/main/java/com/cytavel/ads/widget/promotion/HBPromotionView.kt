/*
 * Hosts a promotion ad with an optional badge: a frame layout holding an ad container and, layered
 * above it, a badge container. loadAd asks a loader for the ad and shows it at once unless the
 * slot is closeable; bindAd shows an ad obtained earlier. Showing an ad swaps its view into the ad
 * container, then rebuilds the badge from the ad's secondary state through AttachmentManager.
 */
package com.cytavel.ads.widget.promotion

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.ads.widget.promotion.asset.PromotionModel
import com.cytavel.ads.widget.promotion.asset.PromotionView
import com.cytavel.ads.widget.promotion.callback.PromotionCallback
import com.cytavel.ads.widget.promotion.callback.PromotionListener

class HBPromotionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Returns a PromotionManager typed as PromotionService, without needing a view instance.
     */
    companion object {
        // 工厂函数，创建 PromotionService 实例
        fun create(context: Context): PromotionService {
            return PromotionManager(context)
        }
    }

    // 使用 by lazy 初始化属性
    private val adContainerFactory: FrameLayout by lazy { FrameLayout(context) }
    private val attachmentContainerFactory: FrameLayout by lazy { FrameLayout(context) }
    private val attachmentManagerFactory: AttachmentManager by lazy { AttachmentManager(context) }
    private val loaderFactory: PromotionLoader by lazy { ContainerPromotionLoader(context) }

    // 将属性访问代理到工厂实例
    private fun getAdContainer(): FrameLayout = adContainerFactory
    private fun getAdAttachmentImageContainer(): FrameLayout = attachmentContainerFactory
    private fun getHbPromotionAttachmentManager(): AttachmentManager = attachmentManagerFactory
    private fun getLoader(): PromotionLoader = loaderFactory

    /**
     * Child order matters: the badge container is added second, so it draws over the ad, centred
     * horizontally at the top.
     */
    init {
        addView(
            getAdContainer(), LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        )
        addView(getAdAttachmentImageContainer(), LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        })
    }

    fun loadAd(adSlot: PromotionAdSlot, listener: PromotionCallback) {

        // For closeable slots the view is not filled here, so the caller can show the ad later
        // through bindAd; the listener is told in both cases, after any display.
        getLoader().load(adSlot, object : PromotionListener {
            override fun onLoaded(ads: PromotionView) {
                if (!adSlot.isCloseable) {
                    showViewAd(ads)
                }
                listener.onLoaded(ads)
            }

            override fun onError(code: Int, msg: String) {
                listener.onError(code, msg)
            }
        })
    }

    fun bindAd(ads: PromotionModel) {
        // Only PromotionView ads are displayed; any other PromotionModel is ignored.
        when (ads) {
            is PromotionView -> {
                showViewAd(ads)
            }
        }
    }

    fun onDetach() {
    }

    private fun showViewAd(data: PromotionView) {
        val adView = data.getView()
        // Re-adding is skipped when this view is already shown. A view still attached elsewhere is
        // removed first, since Android will not add a view that already has a parent.
        if (getAdContainer().getChildAt(0) != adView) {
            getAdContainer().removeAllViews()
            (adView.parent as? ViewGroup)?.removeView(adView)
            getAdContainer().addView(adView)
        }
        showAttachment(data)
    }

    private fun showAttachment(data: PromotionView) {
        // 展示广告角标
        val attachment = data.secondaryState?.let { desc ->
            getHbPromotionAttachmentManager().createView(desc)
        }
        // With no secondary state or no view for its level, the container is emptied and set to
        // GONE so it takes no space.
        if (attachment != null) {
            if (getAdAttachmentImageContainer().getChildAt(0) != attachment) {
                (attachment.parent as? ViewGroup)?.removeView(attachment)
                getAdAttachmentImageContainer().removeAllViews()
                getAdAttachmentImageContainer().addView(attachment)
            }
            getAdAttachmentImageContainer().visibility = View.VISIBLE
        } else {
            getAdAttachmentImageContainer().removeAllViews()
            getAdAttachmentImageContainer().visibility = View.GONE
        }
    }

    /**
     * Only an HBContainerAdView in the ad container is released; other ad views are left
     * untouched.
     */
    fun release() {
        (getAdContainer().getChildAt(0) as? HBContainerAdView)?.release()
    }
}
