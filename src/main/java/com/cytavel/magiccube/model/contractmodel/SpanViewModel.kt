/*
 * text is the whole run. keywords, an empty list from the start and never null, collects the runs
 * shown in their own look; binding goes through SpanViewParser.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.SpanViewParser

/** A text whose keywords are shown in their own look (or as images) inside it. */
@TargetParser(targetClazz = SpanViewParser::class)
class SpanViewModel : BaseViewModel() {
    var text: RichTextModel? = null
    val keywords: MutableList<RichTextModel> = ArrayList()
    @StringProperty var maxRows: String? = null
    @StringProperty var lineSpacing: String? = null
}
