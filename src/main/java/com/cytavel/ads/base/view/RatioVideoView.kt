/*
 * A VideoView that returns to the position saved at its last pause when started again. When a
 * dimension ratio is set, through XML attributes or the three setters, RatioHelper turns the
 * parent's measure specs into a fixed size for measuring.
 */
package com.cytavel.ads.base.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView
import com.cytavel.ads.provider.DimensionRatioSetter
import com.cytavel.ads.provider.RatioHelper

open class RatioVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VideoView(context, attrs, defStyle),DimensionRatioSetter {

    /**
     * Playback offset in ms saved by pause. Zero means no seek on start, and playVideo and
     * stopVideo reset it so a new or stopped video does not jump to an old offset.
     */
    private var pausePosition = 0

    /**
     * Holds the ratio settings from the attributes and the setters below, and supplies ratio and
     * measure for onMeasure.
     */
    private val dimensionHelper = RatioHelper(context, this, attrs)

    /**
     * set video uri
     *
     * @param uri
     */
    fun playVideo(uri: Uri) {
        pausePosition = 0
        setVideoURI(uri)
    }

    /**
     * stop video
     *
     */
    fun stopVideo() {
        pausePosition = 0
        stopPlayback()
    }

    fun release() {
    }

    override fun start() {
        // A saved offset of 0 skips the seek, so a video paused at its very start resumes without
        // one.
        if (pausePosition != 0) {
            seekTo(pausePosition)
        }
        super.start()
    }

    override fun pause() {
        // Saved before super.pause so start can seek back: pausing at 12000 ms makes the next
        // start seek to 12000.
        pausePosition = currentPosition
        super.pause()
    }

    override fun setDimensionRatio(dimensionRatio: String?) {
        dimensionHelper.setDimensionRatio(dimensionRatio)
    }

    override fun setDimensionRatioSide(ratioSide: String?) {
        dimensionHelper.setDimensionRatioSide(ratioSide)

    }

    override fun setDimensionRatioValue(ratioValue: String?) {
        dimensionHelper.setDimensionRatioValue(ratioValue)
    }

    /**
     * When a ratio is set, measure exactly with the size computed by the helper;
     * otherwise use the default measuring.
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A ratio of zero or less means none is set, and the incoming specs pass through
        // unchanged.
        if (dimensionHelper.ratio > 0) {
            // Both values are handed down as EXACTLY specs, so VideoView measures against the
            // helper's size rather than the parent's limits.
            val point = dimensionHelper.measure(widthMeasureSpec, heightMeasureSpec)
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(point.x, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(point.y, MeasureSpec.EXACTLY)
            )
        }else {
            super.onMeasure(widthMeasureSpec,heightMeasureSpec)
        }
    }

}
