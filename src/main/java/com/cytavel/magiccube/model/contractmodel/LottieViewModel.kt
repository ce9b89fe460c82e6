/*
 * View model for a Lottie animation, handled by LottieViewParser, holding source, fit, repeat and
 * adjust properties plus progress, speed and callback strings.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.property.IntProperty
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.LottieViewParser

@TargetParser(targetClazz = LottieViewParser::class)
class LottieViewModel : BaseViewModel() {
    @StringProperty
    var src: String? = null

    @StringProperty
    var fit: String? = null

    /**
     * These three fields and the two callbacks below carry no property annotation, unlike their
     * neighbours.
     */
    var initMinProgress: String? = null
    var initMaxProgress: String? = null
    var animationSpeed: String? = null

    @IntProperty
    var repeat: Int? = null

    @StringProperty
    var adjust: String? = null

    var onLottieAnimationEnd: String? = null
    var onLottieAnimationStart: String? = null

}
