/*
 * Binds a span model: after the base binding it fills the text's color, content, size and weight.
 * It then fills each keyword's style, url, width and height, and finally maxRows and lineSpacing.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.SpanViewModel

class SpanBinder(private val span: SpanViewModel) : ModelBinder(span) {

    override fun applyAll() {
        super.applyAll()

        // When span.text is null, these safe calls pass null to fillTemplate.
        fillTemplate(span.text?.color)
        fillTemplate(span.text?.content)
        fillTemplate(span.text?.fontSize)
        fillTemplate(span.text?.fontWeight)

        span.keywords.forEach { keyword ->
            fillTemplate(keyword.color)
            fillTemplate(keyword.content)
            fillTemplate(keyword.fontSize)
            fillTemplate(keyword.fontWeight)
            fillTemplate(keyword.url)
            fillTemplate(keyword.width)
            fillTemplate(keyword.height)
        }

        fillTemplate(span.maxRows)
        fillTemplate(span.lineSpacing)
    }
}
