/*
 * Binds ad content to app views. bind takes optional title, icon, source, media and image views, a
 * required container and any number of trigger views. The other members drive render, show, hide,
 * release and recycle.
 */
package com.cytavel.ads.library_ads_base.adapter.commons

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

interface AdViewBinder {
    fun bind(
        views: List<View>?,
        imageViews: List<ImageView>?,
        mainTitleView: View?,
        subTitleView: View?,
        iconView: View?,
        sourceView: View?,
        mediaView: View?,
        adContainer: ViewGroup,
        vararg triggerViews: View
    )

    fun getRootView(): View

    fun getAdContainer(): ViewGroup

    /** Called once the media view has been added to its HLMediaView. */
    fun onAttached()
    fun render()
    fun show()
    fun hide()
    fun release()
    fun recycle()
}
