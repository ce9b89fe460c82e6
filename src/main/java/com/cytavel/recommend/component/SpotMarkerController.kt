/*
 * Places one recommended pickup spot on an AMap map as a marker drawn from a RecommendSpotView,
 * with circle overlays for a one-shot pulse and a looping breathe effect. The constructor reads
 * colours, sizes and the icon from the options, builds the view and adds the marker right away,
 * hidden until visibility is turned on. setState flips the view and re-renders the marker icon,
 * while updateRect and getBounds project the marker into screen pixels so callers can hit-test or
 * lay out around it. Circle sizes are kept in pixels and converted with the map's scalePerPixel on
 * every frame, so they follow the zoom. Animator start, end and cancel calls are routed through
 * MainThreadExecutor.
 */
package com.cytavel.recommend.component

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.pickupspot.ui.RecommendSpotView
import com.autonavi.base.amap.mapcore.Rectangle
import com.cytavel.recommend.model.LatLngCoordinate
import com.cytavel.recommend.spotstatus.MainThreadExecutor

/**
 * The constructor arguments are only read during init: the map and spot info are kept in fields,
 * and only values read from the options object are stored.
 */
class SpotMarkerController(
    context: Context,
    aMap: AMap,
    spotInfo: HLRecommendSpotInfo,
    recommendSpotOptions: HLRecommendSpotOptions
) {

    companion object {
        /**
         * Draw modes handed to the view's circle image: bitmap mode shows the icon, circle mode
         * draws a filled circle of the given radius.
         */
        const val DRAW_MODE_BITMAP = 0
        const val DRAW_MODE_CIRCLE = 1
    }


    //当前点击状态
    private var state: Int = 0
    /**
     * True only when the options supplied an icon whose bitmap is not recycled; it also picks the
     * horizontal offset used by updateRect.
     */
    private var useBitmapIcon: Boolean = false

    private var spotView: RecommendSpotView? = null
    private var icon: BitmapDescriptor? = null
    /**
     * The marker currently owned by this controller; null before updateMarker runs and after
     * removeMarker.
     */
    private var marker: Marker? = null
    private var map: AMap? = null

    //呼吸动画
    private var breatheSet: AnimatorSet? = null
    private var breatheAnimators: MutableList<Animator>? = null
    /**
     * Stagger between breathe rings, set to breatheDuration / breatheCount; with the defaults 2000
     * / 1 the only ring starts with no delay.
     */
    private var breatheDelay = 0
    private var breatheCount = 1
    /**
     * Starting alpha of each breathe ring; onBreatheUpdate lowers it as the ring grows.
     */
    private var breatheAlpha = 150
    private var breatheDuration = 2000
    private val breatheCircles = mutableListOf<Circle>()

    /**
     * spot属性
     */
    private var fillColor = -12751105
    private var textColor = -4498432
    private var textSize = 12f
    private var radius = 6
    private var iconBitmap: BitmapDescriptor? = null
    /**
     * Pulse and breathe radii are in screen pixels and serve as the end values of their animators.
     */
    private var pulseRadius = 20
    private var breatheRadius = 40
    /**
     * Alpha, red, green and blue of the fill colour; every circle overlay reuses indices 1 to 3
     * with its own alpha.
     */
    private var colorComponents = intArrayOf(100, 234, 32, 13)

    //spot标记
    private lateinit var recommendSpotInfo: HLRecommendSpotInfo
    private var location: LatLngCoordinate? = null

    //marker位置在屏幕上的投影点
    private var screenPoint: Point? = null

    //spotmaker可见性
    private var visible = false

    //spot在屏幕上的范围
    private var bounds: Rectangle? = null

    //脉冲动画
    private var pulseAnimator: ValueAnimator? = null
    private var pulseCircle: Circle? = null

    /**
     * Exceptions are printed and not rethrown, so fields assigned before a failure hold option
     * values and the rest keep their defaults.
     */
    init {
        try {
            this.map = aMap
            this.recommendSpotInfo = spotInfo
            this.location = recommendSpotInfo.location as LatLngCoordinate?
            colorComponents = argbComponents(recommendSpotOptions.getFillColor())
            textColor = recommendSpotOptions.getTextColor()
            fillColor = recommendSpotOptions.getFillColor()
            textSize = recommendSpotOptions.getTextSize()
            radius = recommendSpotOptions.getRadius()
            iconBitmap = recommendSpotOptions.getIcon()
            pulseRadius = recommendSpotOptions.getPulseRadius()
            breatheRadius = recommendSpotOptions.getBreatheRadius()
            buildSpotView(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Configures a fresh RecommendSpotView in either icon or circle mode, sets up its outlined
     * title, then adds the marker for it.
     */
    private fun buildSpotView(context: Context) {
        //边圈处理
        if (iconBitmap != null && !iconBitmap!!.bitmap.isRecycled) {
            useBitmapIcon = true
        }

        val view = RecommendSpotView(context)
        if (useBitmapIcon) {

            view.circleImageView.setBitmap(iconBitmap?.bitmap)
            view.circleImageView.setDrawMode(DRAW_MODE_BITMAP)
        } else {
            view.circleImageView.setCircleFillColor(
                Color.argb(
                    colorComponents!![0],
                    colorComponents!![1],
                    colorComponents!![2],
                    colorComponents!![3]
                )
            )
            view.circleImageView
                .setCircleRadius(radius)
            view.circleImageView.setDrawMode(DRAW_MODE_CIRCLE)
        }
        // The title is capped at 6 ems and drawn with a white 5-width outline, so it stays
        // readable over the map.
        view.strokeTextView?.let {
            it.text = recommendSpotInfo.title
            it.maxEms = 6
            it.setTextColor(textColor)
            it.setStrokeColor(Color.parseColor("#ffffff"))
            it.setStrokeWidth(5)
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        }
        spotView = view

        updateMarker()

    }

    /**
     * Renders the current spotView into a BitmapDescriptor and adds a marker at the spot with the
     * stored visibility; zIndex 11 keeps it below the pulse circle at 12.
     */
    fun updateMarker() {
        icon = BitmapDescriptorFactory.fromView(spotView)
        map?.let {
            val addedMarker = it.addMarker(
                MarkerOptions().position(
                    location?.toALatLng()
                ).icon(icon).visible(visible).zIndex(11f)
            )
            // The anchor comes from the view so the dot, not the label, sits on the location;
            // without a view it falls back to the top-left corner.
            addedMarker.setAnchor(spotView?.anchorX ?: 0f, spotView?.anchorY ?: 0f)
            marker = addedMarker
        }
    }

    /**
     * Builds breatheCount rings and one AnimatorSet that plays them together; each ring grows from
     * 0 to breatheRadius pixels over breatheDuration and repeats forever. The set is only built
     * here, not started.
     */
    private fun startBreathing() {
        try {
            breatheDelay = breatheDuration / breatheCount
            breatheAnimators = mutableListOf()
            breatheSet = AnimatorSet()
            breatheSet?.let {
                it.interpolator = LinearInterpolator()
                for (i in 0 until breatheCount) {
                    // Each ring is created at the spot's own radius so it appears to come out of
                    // the dot; its stroke is fully transparent and zero width.
                    val circle: Circle = map!!.addCircle(
                        CircleOptions()
                            .center(
                                location?.toALatLng()
                            )
                            .fillColor(
                                Color.argb(
                                    breatheAlpha,
                                    colorComponents[1],
                                    colorComponents[2],
                                    colorComponents[3]
                                )
                            ).radius((radius * map!!.scalePerPixel).toDouble())
                            .strokeColor(
                                Color.argb(
                                    0,
                                    colorComponents[1],
                                    colorComponents[2],
                                    colorComponents[3]
                                )
                            )
                            .strokeWidth(0f)
                    )
                    breatheCircles.add(circle)
                    val breathAnimator = ValueAnimator.ofFloat(0f, breatheRadius.toFloat())
                    breathAnimator.duration = breatheDuration.toLong()
                    // Offsets ring i by i * breatheDelay; with breatheCount 2 and duration 2000,
                    // ring 0 starts at 0 ms and ring 1 at 1000 ms.
                    breathAnimator.startDelay = (breatheDelay * i).toLong()
                    breathAnimator.repeatMode = ValueAnimator.RESTART
                    breathAnimator.repeatCount = ValueAnimator.INFINITE
                    breathAnimator.addUpdateListener(onBreatheUpdate(circle))
                    // On start each ring is reset to full breathe alpha and the base radius, and
                    // on end back to the base radius, so a restarted set does not resume from the
                    // last frame's size.
                    breathAnimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            if (map != null) {
                                circle.fillColor =
                                    Color.argb(
                                        breatheAlpha,
                                        colorComponents[1],
                                        colorComponents[2],
                                        colorComponents[3]
                                    )
                                circle.radius =
                                    (radius * map!!.scalePerPixel).toDouble()
                            }
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            if (map != null) {
                                circle.radius =
                                    (radius * map!!.scalePerPixel).toDouble()
                            }
                        }
                    })
                    breatheAnimators!!.add(breathAnimator)
                }

                it.playTogether(breatheAnimators)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Maps the animated pixel value to a radius in map units and fades alpha linearly; with
     * breatheAlpha 150 and breatheRadius 40, a value of 20 gives 150 - 20 * 2.5 = 100, and 40
     * gives 50.
     */
    private fun onBreatheUpdate(
        circle: Circle
    ): ValueAnimator.AnimatorUpdateListener {
        return ValueAnimator.AnimatorUpdateListener {
            if (map != null) {
                circle.radius =
                    ((it.animatedValue as Float) *
                            map!!.scalePerPixel).toDouble()
                val alpha = (breatheAlpha -
                        (it.animatedValue as Float) *
                        (100 / breatheRadius.toDouble())).toInt()
                circle.fillColor =
                    Color.argb(
                        alpha, colorComponents!![1],
                        colorComponents[2], colorComponents[3]
                    )
            }
        }
    }

    /**
     * Projects the marker position to screen pixels and stores the icon's box in bounds, reusing
     * the existing Rectangle when there is one; needs map, marker and icon set, otherwise the
     * exception is printed and bounds is left unchanged.
     */
    fun updateRect() {
        try {
            //marker位置在屏幕上的投影点
            screenPoint = map!!
                .projection.toScreenLocation(marker!!.position)
            val iconOffset: Int = if (useBitmapIcon) {
                iconBitmap!!.width / 2
            } else radius
            val left1 = (screenPoint!!.x - iconOffset).toFloat()
            val right1 = left1 + icon!!.width
            val top1 = (screenPoint!!.y - icon!!.height / 2).toFloat()
            val bottom1 = top1 + icon!!.height
            // In state 1 the view is flipped, so the box mirrors around the anchor point: with x
            // 100, offset 6 and icon width 80, the normal box spans 94 to 174 and the flipped one
            // 26 to 106.
            if (state == 1) {
                val left = (screenPoint!!.x - (icon!!.width - iconOffset)).toFloat()
                val right = left + icon!!.width
                if (bounds == null) {
                    bounds = Rectangle(left, right, bottom1, top1)
                } else {
                    bounds!!.left = left
                    bounds!!.right = right
                    bounds!!.bottom = bottom1
                    bounds!!.top = top1
                }
            } else {
                if (bounds == null) {
                    bounds = Rectangle(left1, right1, bottom1, top1)
                } else {
                    bounds!!.left = left1
                    bounds!!.right = right1
                    bounds!!.bottom = bottom1
                    bounds!!.top = top1
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Computes bounds only on first use; after the camera or state changes, callers must call
     * updateRect to refresh it.
     */
    fun getBounds(): Rectangle? {
        if (bounds == null) {
            updateRect()
        }
        return bounds
    }

    /**
     * Does everything removeMarker does and also removes the breathe rings from the map.
     */
    fun remove() {
        removeMarker()
        breatheCircles.forEach {
            it.remove()
        }
    }

    /**
     * Removes the marker and clears the field so later calls skip it, then hides the pulse and
     * ends the breathe set.
     */
    fun removeMarker() {
        if (marker != null) {
            marker!!.remove()
            marker = null
        }

        hidePulse()
        endAnimation()
    }

    /**
     * Creates the pulse circle and its 800 ms animator on the first call only; each call then ends
     * the breathe effect and starts the pulse unless it is already running.
     */
    fun showPulse() {
        try {
            if (pulseCircle == null) {
                pulseCircle = map!!.addCircle(
                    CircleOptions()
                        .center(location?.toALatLng())
                        .fillColor(
                            Color.argb(
                                200,
                                colorComponents[1],
                                colorComponents[2],
                                colorComponents[3]
                            )
                        ).radius((radius * map!!.scalePerPixel).toDouble())
                        .strokeColor(Color.argb(255, colorComponents[1], colorComponents[2], colorComponents[3]))
                        .strokeWidth(0f)
                        .zIndex(12f)
                )

                pulseAnimator = ValueAnimator.ofFloat(0f, pulseRadius.toFloat())
                pulseAnimator?.run {
                    duration = 800
                    addUpdateListener(onPulseUpdate())
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            setPulseVisible(true)
                        }

                        // After each run the fill goes back to alpha 200 and the circle is hidden
                        // with radius 0, ready for the next call.
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            pulseCircle!!.setFillColor(
                                Color.argb(200, colorComponents[1], colorComponents[2], colorComponents[3])
                            )
                            setPulseVisible(false)
                        }
                    })
                }
            }

            // The breathe rings are ended first, so the pulse never plays on top of them.
            endAnimation()

            if (pulseAnimator!!.isStarted && pulseAnimator!!.isRunning) {
                return
            }

            MainThreadExecutor.runOnMainThread {
                pulseAnimator!!.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Grows the pulse and fades it out completely; with pulseRadius 20, a value of 10 gives alpha
     * 200 - 10 * 10 = 100, and 20 gives 0.
     */
    private fun onPulseUpdate(): ValueAnimator.AnimatorUpdateListener {
        return ValueAnimator.AnimatorUpdateListener {
            if (map != null) {
                pulseCircle!!.radius = (it.animatedValue as Float)
                    .toDouble() * (map!!.scalePerPixel)
                val alpha = (200 - (it.animatedValue as Float) *
                        (200 / pulseRadius.toDouble())).toInt()
                pulseCircle!!.fillColor =
                    Color.argb(
                        alpha, colorComponents!![1],
                        colorComponents[2], colorComponents[3]
                    )
            }
        }
    }

    /**
     * 设置脉冲可见
     */
    fun setPulseVisible(visible: Boolean) {
        // Hiding also zeroes the radius, so a later show does not flash the last size.
        pulseCircle?.run {
            setVisible(visible)
            if (!visible) {
                setRadius(0.0)
            }
        }
    }

    /**
     * Hides the pulse and cancels its animator through MainThreadExecutor; cancel fires
     * onAnimationEnd, which resets the circle's fill.
     */
    fun hidePulse() {
        MainThreadExecutor.runOnMainThread {
            setPulseVisible(false)
            if (pulseAnimator != null) {
                pulseAnimator!!.cancel()
            }
        }
    }

    /**
     * A positive zoom moves to the spot and zooms; zero or negative only recenters and keeps the
     * current zoom.
     */
    fun moveCamera(zoom: Float, callback: AMap.CancelableCallback? = null) {
        val update: CameraUpdate = if (zoom > 0) {
            CameraUpdateFactory.newLatLngZoom(location?.toALatLng(), zoom)
        } else {
            CameraUpdateFactory.changeLatLng(location?.toALatLng())
        }

        if (callback == null) {
            map!!.animateCamera(update)
        } else {
            map!!.animateCamera(update, callback)
        }
    }

    /**
     * 设置spot标记及其脉冲、呼吸圈的可见性
     */
    fun setBreatheVisible(visible: Boolean) {
        // The flag is stored even without a marker, so a marker added later by updateMarker uses
        // it; the overlays are only toggled while a marker exists.
        this.visible = visible
        if (marker != null) {
            marker!!.setVisible(visible)
            setPulseVisible(visible)
            setVisible(visible)
        }
    }

    /**
     * 设置呼吸圈可见性，隐藏时半径归零
     */
    fun setVisible(visible: Boolean) {
        // Hidden rings get radius 0, so they do not reappear at their last size when shown again.
        try {
            breatheCircles.forEach {
                it.setVisible(visible)
                if (!visible) {
                    it.setRadius(0.0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getLocation(): LatLngCoordinate? {
        return location
    }

    /**
     * Returns early for an unchanged state; 1 flips the view, any other value unflips it, and the
     * marker icon and anchor are re-rendered from the updated view.
     */
    fun setState(state: Int) {
        if (this.state == state) return
        this.state = state

        if (state == 1) {
            spotView?.setFlipped(true)
        } else {
            spotView?.setFlipped(false)
        }
        if (marker != null) {
            // Uses a fresh capture instead of fromView because the view's layout changed with the
            // flip.
            icon = BitmapDescriptorFactory.fromBitmap(captureView(spotView!!))
            marker!!.setIcon(icon)
            marker!!.setAnchor(spotView!!.anchorX, spotView!!.anchorY)
        }
    }

    fun getState() = this.state

    /**
     * Measures the view at its natural size, lays it out and copies its drawing cache into a new
     * ARGB_8888 bitmap; returns null if the cache is empty or any step throws.
     */
    private fun captureView(v: View): Bitmap? {
        var screenshot: Bitmap? = null
        try {
            // Turning off horizontal scrolling lets the title wrap under maxEms instead of being
            // measured as one long line.
            disableScrolling(v)
            v.destroyDrawingCache()
            // UNSPECIFIED with size 0 lets the view choose its own width and height.
            val measureSpec: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            v.measure(measureSpec, measureSpec)
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)
            v.buildDrawingCache()
            val bitmap: Bitmap? = v.drawingCache
            if (bitmap != null) {
                // The cache belongs to the view and is rebuilt on the next capture, so the marker
                // gets its own copy.
                screenshot = bitmap.copy(Bitmap.Config.ARGB_8888, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return screenshot
    }

    /**
     * Walks the view tree depth-first and applies the change to every TextView it reaches.
     */
    private fun disableScrolling(v: View) {
        if (v is ViewGroup) {
            val count = v.childCount
            if (count > 0) {
                for (i in 0 until count) {
                    val child = v.getChildAt(i)
                    disableScrolling(child)
                }
            }
        } else if (v is TextView) {
            v.setHorizontallyScrolling(false)
        }
    }

    fun isVisible() = visible

    fun getSpotInfo() = recommendSpotInfo

    /**
     * Matches a marker id from a map callback against this controller's marker; with no marker the
     * result is false.
     */
    fun isSpotMarker(spotMarkerId: String): Boolean {
        return try {
            spotMarkerId == marker?.id
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 将argb打散为独立的分量
     */
    private fun argbComponents(argbColor: Int) = intArrayOf(
        argbColor ushr 24,          // Alpha
        (argbColor and 0xff0000) shr 16, // Red
        (argbColor and 0xff00) shr 8,    // Green
        argbColor and 0xff              // Blue
    )

    /**
     * Hides and zeroes the breathe rings, then ends the set if one was built; ending runs each
     * ring's onAnimationEnd, which sets the base radius again while the ring stays hidden.
     */
    fun endAnimation() {
        MainThreadExecutor.runOnMainThread {
            setVisible(false)
            if (breatheSet != null) {
                breatheSet?.end()
            }
        }
    }

    /**
     * Cancels the breathe set, leaving ring radii where the last frame left them.
     */
    private fun cancelAnimations() {
        try {
            MainThreadExecutor.runOnMainThread {
                if (breatheSet != null) {
                    breatheSet?.cancel()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancels the set, matches ring visibility to the marker, and starts the set again only when
     * it is neither running nor started; nothing starts if startBreathing never built a set.
     */
    private fun resumeAnimations() {
        try {
            cancelAnimations()
            if (marker != null) {
                setVisible(marker!!.isVisible)
            }
            if (breatheSet != null) {
                if (!breatheSet!!.isRunning && !breatheSet!!.isStarted) {
                    MainThreadExecutor.runOnMainThread {
                        breatheSet!!.start()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
