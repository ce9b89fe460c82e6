/*
 * After the base binding, passes both layout background images, normal and active, to
 * fillTemplate; CountdownBinder builds its countdown fields on top of this.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.LayoutViewModel

open class BackgroundBinder(layout: LayoutViewModel) : ModelBinder(layout) {

    private val layoutModel = layout

    override fun applyAll() {
        super.applyAll()
        with(layoutModel) {

            this@BackgroundBinder.fillTemplate(backgroundImage)
            this@BackgroundBinder.fillTemplate(activeBackgroundImage)

        }
    }

}
