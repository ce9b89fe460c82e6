/*
 * View model for a line, routed by TargetParser to LineViewParser, that adds length, color, type
 * and spacing strings to the fields inherited from BaseViewModel.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.LineViewParser

@TargetParser(targetClazz = LineViewParser::class)
class LineViewModel : BaseViewModel() {
    @StringProperty
    var lineLength: String? = null

    @StringProperty
    var lineColor: String? = null

    @StringProperty
    var lineType: String? = null

    @StringProperty
    var spaceLength: String? = null
}
