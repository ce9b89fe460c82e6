/*
 * Holds title, subtitle and tip strings and is routed to ContractModelParser; unlike the other
 * view models here it does not extend BaseViewModel.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.ContractModelParser

@TargetParser(targetClazz = ContractModelParser::class)
class TitleViewModel {
    @StringProperty
    var title: String? = null

    @StringProperty
    var subtitle: String? = null

    @StringProperty
    var tip: String? = null
}
