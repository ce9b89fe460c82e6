/*
 * Binds a line model: after the base binding, lineType, lineColor, lineLength and spaceLength are
 * filled in that order.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.LineViewModel

class LineBinder(private val line: LineViewModel) : ModelBinder(line) {

    override fun applyAll() {
        super.applyAll()

        fillTemplate(line.lineType)
        fillTemplate(line.lineColor)
        fillTemplate(line.lineLength)
        fillTemplate(line.spaceLength)
    }
}
