/*
 * Fluent options for one recommended spot marker: each setter stores one value and returns the
 * same instance, so calls chain, and each getter returns the value that was set or the default
 * below. Colors are packed ARGB ints. icon and areaStyle stay null until they are set.
 */
package com.cytavel.recommend.component

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.pickupspot.AreaStyle

class HLRecommendSpotOptions {
    /**
     * The defaults match SpotMarkerController's own field values, so spot options left unset
     * behave as if no options were given.
     */
    private var fillColor = -12751105
    private var textColor = -4498432
    private var textSize: Float = 12f
    private var radius: Int = 6
    /**
     * The defaults here differ from SpotMarkerController's field defaults, where the breathe and
     * pulse radii are the other way round; these values win because the controller always copies
     * them.
     */
    private var breatheRadius = 20
    private var pulseRadius = 40
    /**
     * setIcon takes a non-null value, so once an icon is set it cannot be cleared back to null.
     */
    private var icon: BitmapDescriptor? = null
    /**
     * As with icon, setAreaStyle only accepts non-null values, so null here always means "never
     * set".
     */
    private var areaStyle: AreaStyle? = null
    /**
     * Only read by callers; SpotMarkerController does not use this flag.
     */
    var isVisible = true
        /**
         * The private setter leaves setVisible as the only way to change the flag, which keeps it
         * in the chaining style.
         */
        private set

    fun setFillColor(fillColor: Int): HLRecommendSpotOptions {
        this.fillColor = fillColor
        return this
    }

    fun setTextColor(textColor: Int): HLRecommendSpotOptions {
        this.textColor = textColor
        return this
    }

    fun getFillColor(): Int {
        return fillColor
    }

    fun getTextColor(): Int {
        return textColor
    }

    fun setTextSize(textSize: Float): HLRecommendSpotOptions {
        this.textSize = textSize
        return this
    }

    fun getTextSize(): Float {
        return textSize
    }

    fun setRadius(radius: Int): HLRecommendSpotOptions {
        this.radius = radius
        return this
    }

    fun getRadius(): Int {
        return radius
    }

    /**
     * The two radii are set independently; nothing keeps breatheRadius below pulseRadius the way
     * the defaults of 20 and 40 are.
     */
    fun setBreatheRadius(i: Int): HLRecommendSpotOptions {
        breatheRadius = i
        return this
    }

    fun getBreatheRadius(): Int {
        return breatheRadius
    }

    fun setPulseRadius(pulseRadius: Int): HLRecommendSpotOptions {
        this.pulseRadius = pulseRadius
        return this
    }

    fun getPulseRadius(): Int {
        return pulseRadius
    }

    fun setIcon(icon: BitmapDescriptor): HLRecommendSpotOptions {
        this.icon = icon
        return this
    }

    fun getIcon(): BitmapDescriptor? {
        return icon
    }

    fun setAreaStyle(style: AreaStyle): HLRecommendSpotOptions {
        this.areaStyle = style
        return this
    }

    fun setVisible(i: Boolean): HLRecommendSpotOptions {
        isVisible = i
        return this
    }


    fun getAreaStyle(): AreaStyle? {
        return areaStyle
    }


}
