/*
 * Adds nothing of its own to LayoutBinder; applyAll only delegates to the inherited binding.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.LayoutViewModel

class PlainLayoutBinder(layout: LayoutViewModel) : LayoutBinder(layout) {

    private val layoutModel = layout

    override fun applyAll() {
        super.applyAll()
    }

}
