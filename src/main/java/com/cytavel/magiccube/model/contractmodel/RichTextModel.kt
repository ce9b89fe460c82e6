/*
 * A run is not a BaseViewModel: it has no node id, layout or style block, and it lives inside
 * TextViewModel.text or SpanViewModel. Its @StringProperty values are bound through
 * RichTextParser, while action is a separate ComponentModel.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.RichTextParser

/** One run of a text: its content and look (values as template strings), an inline image url, and a click action. */
@TargetParser(targetClazz = RichTextParser::class)
class RichTextModel {
    @StringProperty var content: String? = null
    @StringProperty var color: String? = null
    @StringProperty var fontSize: String? = null
    @StringProperty var fontWeight: String? = null
    @StringProperty var url: String? = null
    @StringProperty var width: String? = null
    @StringProperty var height: String? = null
    var action: ComponentModel? = null
}
