/*
 * Runs the base binding, then passes the indicator's template fields to fillTemplate: selected and
 * normal color, selected and normal width, spacing and radius.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.BannerIndicatorModel

class BannerIndicatorBinder(vm: BannerIndicatorModel) : ModelBinder(vm) {

    private val bannerModel = vm

    override fun applyAll() {
        super.applyAll()
        with(bannerModel) {
            fillTemplate(selectedColor)
            fillTemplate(normalColor)
            fillTemplate(selectedWidth)
            fillTemplate(normalWidth)
            fillTemplate(indicatorSpace)
            fillTemplate(indicatorRadius)
        }
    }

}
