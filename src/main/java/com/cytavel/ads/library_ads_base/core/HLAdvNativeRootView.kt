/*
 * Internal view that holds a native ad's role views, finds the ad's renderer and binds the views
 * to it. setImageViews and setViews must run before bindNativeAd, because attachMedia reads the
 * stored lists. On a new ad it looks for an HLMediaView in the container, falling back to the ad's
 * own renderer. It then moves its children into the renderer's empty container and binds. On the
 * same ad again it only rebinds the current views. The stored ad and renderer persist between
 * calls and decide which path is taken.
 */
package com.cytavel.ads.library_ads_base.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.cytavel.ads.library_ads_base.adapter.commons.AdViewBinder
import com.cytavel.ads.library_ads_base.ui.ViewUtils

internal class HLAdvNativeRootView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Last ad passed to bindNativeAd; compared with == to choose the rebind path.
     */
    private var nativeAd: ListenedAd? = null
    /**
     * Set only as a side effect of findAdMedia when it reaches an HLMediaView.
     */
    private var mediaView: HLMediaView? = null
    private var adMedia: AdViewBinder? = null


    private var clickableViews: List<View>? = null
    private var titleView: View? = null
    private var descView: View? = null
    private var iconView: View? = null
    private var callToActionView: View? = null
    private var extraViews: List<View>? = null
    private var imageViews: List<ImageView>? = null

    /**
     * Null or empty input is ignored so an earlier list survives; otherwise the list is copied.
     */
    fun setImageViews(views: List<ImageView>?) {
        if (views.isNullOrEmpty()) return
        imageViews = views.toMutableList()
    }

    /**
     * Replaces all role views and rebuilds clickableViews from scratch: title, description, icon,
     * call-to-action, extras, then click views. For example, a title and icon, two extras and one
     * click view give five entries.
     */
    fun setViews(
        titleView: View?,
        descView: View?,
        iconView: View?,
        callToActionView: View?,
        extraViews: List<View>?,
        clickViews: List<View>?
    ) {
        this.titleView = titleView
        this.descView = descView
        this.iconView = iconView
        this.callToActionView = callToActionView
        this.extraViews = extraViews
        val clickableViews = arrayListOf<View>()
        titleView?.let {
            clickableViews.add(it)
        }
        descView?.let {
            clickableViews.add(it)
        }
        iconView?.let {
            clickableViews.add(it)
        }
        callToActionView?.let {
            clickableViews.add(it)
        }
        extraViews?.let {
            clickableViews.addAll(it)
        }
        if (!clickViews.isNullOrEmpty()) {
            clickableViews.addAll(clickViews)
        }
        this.clickableViews = clickableViews
    }

    fun bindNativeAd(nativeAd: ListenedAd?, containerView: ViewGroup) {
        if (nativeAd == null) return
        // Same ad again: the renderer is looked up only when the media view or its renderer is
        // missing, and the views are rebound without moving children.
        if (this.nativeAd == nativeAd) {
            if (mediaView?.adMedia == null) {
                adMedia = findAdMedia(containerView)
            }
            adMedia?.let {
                attachMedia(it)
            }
            return
        }
        // Stored before findAdMedia because findAdMedia hands this field to the HLMediaView it
        // finds; storing it later would give that view the previous ad. If no renderer is found,
        // the ad stays stored, so the next call with it takes the same-ad path.
        this.nativeAd = nativeAd
        // Any Throwable from lookup or binding is caught and discarded, so the caller gets no
        // failure signal.
        try {
            val adMedia: AdViewBinder? = findAdMedia(containerView)
                ?: nativeAd.getRenderer()
            if (adMedia == null) return
            this.adMedia = adMedia
            bindMedia(adMedia, nativeAd)
        } catch (e: Throwable) {
        }
    }

    private fun bindMedia(adMedia: AdViewBinder, nativeAd: ListenedAd) {
        val mediaView = adMedia.getAdContainer()
        // Children are moved only into an existing, empty renderer container. A container that
        // already has children is left as is, and binding still proceeds.
        if (mediaView != null && mediaView.childCount <= 0) {
            removeSameTypeChildren(mediaView)
            ViewUtils.moveChildrenTo(this, mediaView)
        }
        attachMedia(adMedia)
    }

    private fun attachMedia(adMedia: AdViewBinder) {
        val clickableViews = clickableViews
        val imageViews = imageViews
        adMedia.bind(
            clickableViews, imageViews, callToActionView, titleView, descView, iconView, callToActionView, this
        )
    }

    /**
     * childCount is read once before the loop. Each child whose runtime class equals the
     * container's class triggers ViewUtils.unwrapView with this view and the container.
     */
    private fun removeSameTypeChildren(mediaView: ViewGroup) {
        val childrenCount = childCount
        if (childrenCount > 0) {
            for (i in 0 until childrenCount) {
                val childView = getChildAt(i)
                if (childView::class.java == mediaView::class.java) {
                    ViewUtils.unwrapView(this, mediaView)
                }
            }
        }
    }

    /**
     * Searches only the first ViewGroup child at each level, then stops. With children [TextView,
     * LinearLayout, HLMediaView] it recurses into the LinearLayout alone and never checks the
     * HLMediaView beside it. A found HLMediaView also receives setNativeAd with the current ad,
     * which rebuilds its contents.
     */
    private fun findAdMedia(containerView: ViewGroup): AdViewBinder? {
        val childrenCount = containerView.childCount
        var adMedia: AdViewBinder? = null
        if (childrenCount > 0) {
            for (i in 0 until childrenCount) {
                val childView = containerView.getChildAt(i)
                if (childView is ViewGroup) {
                    if (childView is HLMediaView) {
                        mediaView = childView
                        childView.setNativeAd(nativeAd)
                        adMedia = childView.adMedia
                    } else {
                        adMedia = findAdMedia(childView)
                    }
                    break
                }
            }
        }
        return adMedia
    }

    fun release() {

    }
}
