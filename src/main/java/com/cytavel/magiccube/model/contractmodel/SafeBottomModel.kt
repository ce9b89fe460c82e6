/*
 * View model with no fields of its own that ties BaseViewModel to SafeBottomParser.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.parser.SafeBottomParser

@TargetParser(
    targetClazz = SafeBottomParser::class
)
class SafeBottomModel : BaseViewModel()
