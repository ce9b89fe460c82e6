/*
 * Turns a creative's background media into a CENTER_CROP ImageView with FrameLayout params and
 * starts loading its image through ImageLoader.
 */
package com.cytavel.ads.widget.insert

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.imageloader.ImageLoader

/**
 * Builds the background view that an insert dialog shows behind its creative
 * (the creative's `creativeBackground` image), sized from the 750-wide design, or filling the
 * screen for a full-screen background. No background, no view.
 */
internal class InsertMediaViewFactory(private val context: Context) {

    fun createView(creative: HBAdCreativeBean): View? {
        // A missing ext, missing background or empty url all give null, so no background view is
        // added.
        val media = creative.ext?.creativeBackground ?: return null
        if (media.url.isNullOrEmpty()) return null
        val (width, height) = media.sizeToPx(context)
        // Full-screen backgrounds and any non-positive computed size fill the parent both ways;
        // for example 0 by 600 px fills the parent instead of collapsing.
        val params = if (media.backgroundIsFullScreen() || width <= 0f || height <= 0f) {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            // Fractional pixels are truncated, so 412.8 becomes 412.
            FrameLayout.LayoutParams(width.toInt(), height.toInt())
        }
        return ImageView(context).apply {
            // CENTER_CROP fills the view and crops the overflow, keeping the image's ratio when
            // the view's shape differs.
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = params
            ImageLoader.loadUrl(media.url, this)
        }
    }
}
