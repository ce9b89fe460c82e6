/*
 * Ad view placed in a layout; it gathers the same role views as the container class and forwards
 * them to an internal HLAdvNativeRootView that does the binding. setAdvNativeAd is the single
 * entry point. It makes sure a root view exists and pushes the current role views to it. It then
 * asks the root to bind the ad, with this view as the container searched for an HLMediaView. Role
 * views must therefore be set before setAdvNativeAd.
 */
package com.cytavel.ads.library_ads_base.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.cytavel.ads.library_ads_base.ui.ViewUtils

class HLAdvNativeContentAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var rootView: HLAdvNativeRootView? = null
    private var titleView: View? = null
    private var descView: View? = null
    private var iconView: View? = null
    private var callToActionView: View? = null
    private var imageViews: List<ImageView>? = null
    private var clickViews: ArrayList<View>? = null
    private var nativeAd: ViewAd? = null


    fun setImageViews(vararg views: ImageView) {
        imageViews = views.asList()
    }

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

    /**
     * A null ad returns before anything changes; a non-ViewAd throws ClassCastException at the
     * cast.
     */
    fun setAdvNativeAd(nativeAd: ListenedAd?) {
        if (nativeAd == null) return
        this.nativeAd = nativeAd as ViewAd


        ensureRootView()
        // The root ignores a null or empty list and keeps any list it received before.
        rootView?.setImageViews(imageViews)
        // imageViews is also passed as the extraViews argument, so every image view becomes
        // clickable too.
        rootView?.setViews(
            titleView, descView, iconView, callToActionView, imageViews, clickViews
        )

        rootView?.bindNativeAd(nativeAd, this)
    }

    /**
     * Looks only at direct children. When none is an HLAdvNativeRootView, it creates one that
     * fills this view, stores it in rootView and gives it this view's children through
     * ViewUtils.moveChildrenTo.
     */
    private fun ensureRootView() {
        if (getHLAdvNativeRootView() == null) {
            HLAdvNativeRootView(context).also {
                this@HLAdvNativeContentAdView.rootView = it
                it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                ViewUtils.moveChildrenTo(this, it)
            }
        }
    }

    private fun getHLAdvNativeRootView(): ViewGroup? {
        val childrenCount = childCount
        if (childrenCount > 0) {
            for (i in 0 until childrenCount) {
                val childView = getChildAt(i)
                if (childView is HLAdvNativeRootView) {
                    return childView
                }
            }
        }
        return null
    }

    fun release() {

    }
}
