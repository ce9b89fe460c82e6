/*
 * Callers set the video facts and the AspectRatio, call measure with the parent's measure specs,
 * then read the two results; the setters change nothing until the next measure. Unset values stay
 * 0, which skips the ratio math.
 */
package com.cytavel.ads.widget.video

import android.view.View

/**
 * Works out RenderTextureView's size from the video size, its sample aspect, rotation and the
 * chosen AspectRatio.
 */
class SizeMeasurer {
    private var videoWidth = 0
    private var videoHeight = 0
    private var sarNum = 0
    private var sarDen = 0
    private var rotation = 0
    private var aspectRatio = AspectRatio.AspectRatio_FIT_PARENT
    private var measuredWidth = 0
    private var measuredHeight = 0

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
    }

    fun setSampleAspect(num: Int, den: Int) {
        sarNum = num
        sarDen = den
    }

    fun setRotation(degree: Int) {
        rotation = degree
    }

    fun setAspectRatio(aspectRatio: AspectRatio) {
        this.aspectRatio = aspectRatio
    }

    fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // At 90 or 270 degrees the specs are swapped so the ratio is fitted to the turned frame;
        // 180 keeps them.
        val turned = rotation == 90 || rotation == 270
        val parentWidth = View.MeasureSpec.getSize(if (turned) heightMeasureSpec else widthMeasureSpec)
        val parentHeight = View.MeasureSpec.getSize(if (turned) widthMeasureSpec else heightMeasureSpec)
        var width = parentWidth
        var height = parentHeight
        // MATCH_PARENT, or any size still 0, keeps the parent's full size.
        if (aspectRatio == AspectRatio.AspectRatio_FIT_PARENT && videoWidth > 0 && videoHeight > 0 && parentWidth > 0 && parentHeight > 0) {
            var displayWidth = videoWidth.toFloat()
            if (sarNum > 0 && sarDen > 0) {
                // Non-square pixels change the shown width: 720 wide with a 4:3 sample aspect
                // shows as 960.
                displayWidth = displayWidth * sarNum / sarDen
            }
            val videoRatio = displayWidth / videoHeight
            // A 1920x1080 video (1.78) in a 1080x1920 parent (0.56) is wider than the parent, so
            // width stays 1080 and height becomes 1080 / 1.78, truncated to 607.
            if (videoRatio > parentWidth.toFloat() / parentHeight) {
                height = (parentWidth / videoRatio).toInt()
            } else {
                // Otherwise height stays and width shrinks: a 1080x1920 video (0.5625) in a
                // 1920x1080 parent gets 1080 * 0.5625, truncated to 607.
                width = (parentHeight * videoRatio).toInt()
            }
        }
        measuredWidth = width
        measuredHeight = height
    }

    fun measuredWidth(): Int = measuredWidth

    fun measuredHeight(): Int = measuredHeight
}
