/*
 * Runs the base fill for the shared fields first, then fills the text model's row limit and line
 * spacing, and for each text span, in list order, its color, content, font, link and size fields.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.TextViewModel

/**
 * TextBinder(富文本)
 */
class TextBinder(private val textModel: TextViewModel) : ModelBinder(textModel) {

    override fun applyAll() {
        super.applyAll()
        fillTemplate(textModel.maxRows)
        fillTemplate(textModel.lineSpacing)
        for (child in textModel.text) {
            fillTemplate(child.color)
            fillTemplate(child.content)
            fillTemplate(child.fontSize)
            fillTemplate(child.fontWeight)
            fillTemplate(child.url)
            fillTemplate(child.width)
            fillTemplate(child.height)
        }
    }

}
