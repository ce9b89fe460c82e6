/*
 * Binds a Lottie model: after the base binding, src, fit, adjust, the initial max and min
 * progress, and animationSpeed each go through fillTemplate.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.LottieViewModel

class LottieBinder(private val lottie: LottieViewModel) : ModelBinder(lottie) {

    override fun applyAll() {
        super.applyAll()

        fillTemplate(lottie.src)
        fillTemplate(lottie.fit)
        fillTemplate(lottie.adjust)
        fillTemplate(lottie.initMaxProgress)
        fillTemplate(lottie.initMinProgress)
        fillTemplate(lottie.animationSpeed)
    }

}
