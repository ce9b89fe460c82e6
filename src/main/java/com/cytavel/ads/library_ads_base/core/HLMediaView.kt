/*
 * Frame that hosts an ad renderer's root view and forwards visibility changes to that renderer.
 * setNativeAd installs the renderer; show, hide and render calls reach a renderer only once one is
 * set.
 */
package com.cytavel.ads.library_ads_base.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.cytavel.ads.library_ads_base.adapter.commons.AdViewBinder

class HLMediaView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var adMedia: AdViewBinder? = null
        private set
    private var nativeAd: ViewAd? = null

    fun setNativeAd(nativeAd: ListenedAd?) {
        // Views are cleared before the null check, so a null ad empties the frame while adMedia
        // keeps its earlier value.
        removeAllViews()
        if (nativeAd == null) return
        this.nativeAd = nativeAd as ViewAd
        val adMedia: AdViewBinder = nativeAd.getRenderer() ?: return
        this.adMedia = adMedia
        // A renderer view still inside another HLMediaView is taken from it before being added
        // here, and that frame's adMedia is cleared.
        val targetView = adMedia.getRootView() ?: return
        (targetView.parent as? HLMediaView)?.detachView(targetView)
        targetView.layoutParams = generateDefaultLayoutParams().apply {
            width = LayoutParams.MATCH_PARENT
            height = LayoutParams.MATCH_PARENT
        }
        addView(targetView)
        // onAttached runs only after the view is added and sized to match this frame.
        adMedia.onAttached()
    }

    private fun detachView(view: View) {
        removeView(view)
        adMedia = null
    }

    /**
     * Called for changes to this view or an ancestor. Any value other than VISIBLE, including
     * INVISIBLE and GONE, counts as hidden.
     */
    override fun dispatchVisibilityChanged(changedView: View, visibility: Int) {
        super.dispatchVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            onShown()
        } else {
            onHidden()
        }
    }

    fun onShown() {
        adMedia?.show()
    }

    fun onHidden() {
        adMedia?.hide()
    }

    fun startRender() {
        adMedia?.render()
    }

    fun release() {

    }
}
