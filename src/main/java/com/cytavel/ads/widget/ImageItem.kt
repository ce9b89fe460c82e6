/*
 * Holds one image request: a source URL, a target pixel size and a scale mode that AdImageLoader
 * maps to request options.
 */
package com.cytavel.ads.widget

open class ImageItem {
    private val FIT_CENTER = 3
    private val CENTER_INSIDE = 4
    private val CENTER_CROP = 5
    private val SCALE_NONE = 6
    var imageUrl: String? = null
        internal set
    /**
     * -1 marks an unset side; loaders override only when both sides are positive.
     */
    var width: Int = -1
        internal set//单位：像素
    var height: Int = -1
        internal set//单位：像素
    /**
     * SCALE_NONE matches no check, so no transform applies.
     */
    internal var scaleType: Int = SCALE_NONE

    internal fun useFitCenter() {
        scaleType = FIT_CENTER
    }

    internal fun useCenterInside() {
        scaleType = CENTER_INSIDE
    }

    internal fun useCenterCrop() {
        scaleType = CENTER_CROP
    }

    internal fun isFitCenter(): Boolean {
        return scaleType == FIT_CENTER
    }

    internal fun isCenterInside(): Boolean {
        return scaleType == CENTER_INSIDE
    }

    internal fun isCenterCrop(): Boolean {
        return scaleType == CENTER_CROP
    }
}
