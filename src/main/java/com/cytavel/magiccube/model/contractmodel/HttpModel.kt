/*
 * Pairs request parameters with an HttpConfigModel and converts both through a ModelBinder into an
 * HttpTemplateResult.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.v2.template.result.HttpTemplateResult

open class HttpModel {
    var params: HashMap<String, Any>? = null
    var config: HttpConfigModel? = null

    fun isEmpty(): Boolean {
        // True only when params holds a non-blank String under "action" and config has a non-blank
        // module; for example action "save" with a null module gives false.
        return getAction().isNullOrBlank().not() && getConfigModule().isNullOrBlank().not()
    }

    companion object HttpModelConverter {
        fun build(template: ModelBinder, model: HttpModel?): HttpTemplateResult {
            val result = HttpTemplateResult()
            if (model != null) {
                @Suppress("UNCHECKED_CAST")
                result.params = template.toValue(model.params).hashMap as? HashMap<String, Any>
                result.config = HttpConfigModel.build(template, model.config)
            }
            return result
        }

    }

    fun getAction(): String? {
        return params?.get("action") as? String
    }


    fun getConfigModule(): String? {
        return config?.module
    }

    override fun toString(): String {
        return "HttpModel(params=$params, config=$config)"
    }


}
