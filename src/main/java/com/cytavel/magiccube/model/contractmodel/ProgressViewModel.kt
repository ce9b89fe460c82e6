/*
 * View model for a progress indicator, bound through TargetParser to ProgressViewParser, adding
 * color, current and maximum progress as strings.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.ProgressViewParser

@TargetParser(targetClazz = ProgressViewParser::class)
class ProgressViewModel : BaseViewModel() {
    @StringProperty var progressColor: String? = null
    @StringProperty var progress: String? = null
    @StringProperty var maxProgress: String? = null

}
