/*
 * Holds mutable settings for SpotLightOverlay.setup: optional colors, three ratios that default to
 * 1.0, 1.675 and 0.89, and an optional resource path whose style tells an image from a Lottie
 * resource.
 */
package com.cytavel.ui.spotlight

class SpotLightViewConfig {
    var colors: IntArray? = null
    var ratio = DEFAULT_RATIO
    var wideRatio = DEFAULT_WIDE_RATIO
    var narrowRatio = DEFAULT_NARROW_RATIO
    var resourcePath : String? = null
    var resourceStyle: ResourceStyle? = null

    enum class ResourceStyle(val style: Int) {
        ImageResource(0),
        LottieResource(1)
    }

    companion object {
        const val DEFAULT_WIDE_RATIO = 1.675f
        const val DEFAULT_NARROW_RATIO = 0.89f
        const val DEFAULT_RATIO = 1.0f
    }
}
