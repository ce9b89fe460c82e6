/*
 * The runs list exists from construction and is a val, so readers can iterate it without a null
 * check; maxRows and lineSpacing stay strings.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.TextViewParser

/** A text node: its runs of rich text, shown one after another, with a row limit and line spacing. */
@TargetParser(targetClazz = TextViewParser::class)
class TextViewModel : BaseViewModel() {
    val text: MutableList<RichTextModel> = ArrayList()
    @StringProperty var maxRows: String? = null
    @StringProperty var lineSpacing: String? = null
}
