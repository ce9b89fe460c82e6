/*
 * Container that lays out a native ad's content inside the ad's media container and registers
 * which views react to clicks. Callers first set the title, description, icon, call-to-action,
 * image and extra click views, then call registerNativeAd. Views set afterwards are not used until
 * the next registration. Registration clears this layout and hands the ad to the given
 * HLMediaView. It wraps the content in the renderer's container when one exists, then passes the
 * collected views to the renderer's bind.
 */
package com.cytavel.ads.library_ads_base.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

class HLAdvNativeAdContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var titleView: View? = null
    private var descView: View? = null
    private var iconView: View? = null
    private var callToActionView: View? = null
    private var imageViews: List<ImageView>? = null
    private var clickViews: ArrayList<View>? = null
    private var nativeAd: ViewAd? = null


    /**
     * Replaces any earlier list rather than adding to it; the list is backed by the vararg array.
     */
    fun setImageViews(vararg views: ImageView) {
        imageViews = views.asList()
    }

    /**
     * Accumulates across calls and never removes or deduplicates, so adding the same view twice
     * lists it twice.
     */
    fun addClickViews(vararg views: View) {
        clickViews = (clickViews ?: ArrayList()).apply {
            addAll(views.asList())
        }
    }

    fun setTitleView(titleView: View) {
        this.titleView = titleView
    }

    fun setDescView(descView: View) {
        this.descView = descView
    }

    fun setIconView(iconView: View) {
        this.iconView = iconView
    }

    fun setCallToActionView(callToActionView: View) {
        this.callToActionView = callToActionView
    }

    fun registerNativeAd(contentView: View, nativeAd: ListenedAd, media: HLMediaView) {
        // The cast throws ClassCastException when the ad is not a ViewAd. removeAllViews then
        // drops whatever a previous registration added.
        this.nativeAd = nativeAd as ViewAd
        removeAllViews()

        (contentView.parent as? ViewGroup)?.removeView(contentView)
        // The content view was detached first because Android refuses to add a view that still has
        // a parent. setNativeAd must run before adMedia is read, since it is what assigns adMedia.
        media.setNativeAd(nativeAd)

        val adMedia = media.adMedia
        val mediaView = adMedia?.getAdContainer()
        // With a renderer container, the content is nested inside it and the container becomes
        // this view's only child. Without one, the content is added directly.
        if (mediaView != null) {
            mediaView.removeAllViews()
            ((mediaView.parent as? ViewGroup)?.removeView(mediaView))
            mediaView.addView(contentView)
            addView(mediaView)
        } else {
            addView(contentView)
        }

        // Order is title, description, icon, call-to-action, image views, then extra click views.
        // For example, a title and button plus two images and no extras give four entries.
        val clickableViews = arrayListOf<View>()
        val titleView = this.titleView
        val descView = this.descView
        val iconView = this.iconView
        val callToActionView = this.callToActionView
        val imageViews = this.imageViews
        val clickViews = this.clickViews
        if (titleView != null) clickableViews.add(titleView)
        if (descView != null) clickableViews.add(descView)
        if (iconView != null) clickableViews.add(iconView)
        if (callToActionView != null) clickableViews.add(callToActionView)
        if (!imageViews.isNullOrEmpty()) clickableViews.addAll(imageViews)
        if (!clickViews.isNullOrEmpty()) clickableViews.addAll(clickViews)

        // Skipped entirely when no renderer was obtained, so the views stay unregistered. This
        // container is passed as the last argument.
        adMedia?.bind(
            clickableViews, imageViews, callToActionView, titleView, descView, iconView, callToActionView, this
        )
    }

    fun release() {

    }
}
