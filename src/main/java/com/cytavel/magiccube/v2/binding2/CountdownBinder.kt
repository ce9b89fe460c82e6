/*
 * Extends the background binding with countdown fields: once BackgroundBinder has filled both
 * background images, it fills the clock offset, deadline, interval, step, stop and counting type.
 * applyLayout returns the same layout model the constructor received.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.LayoutViewModel

class CountdownBinder(layout: LayoutViewModel) : BackgroundBinder(layout) {

    private val layoutModel = layout

    fun applyLayout(): LayoutViewModel {
        return layoutModel
    }

    override fun applyAll() {
        super.applyAll()
        with(layoutModel) {

            this@CountdownBinder.fillTemplate(clockOffset)
            this@CountdownBinder.fillTemplate(deadline)
            this@CountdownBinder.fillTemplate(interval)
            this@CountdownBinder.fillTemplate(step)
            this@CountdownBinder.fillTemplate(stop)

            this@CountdownBinder.fillTemplate(countingType)

        }
    }

}
