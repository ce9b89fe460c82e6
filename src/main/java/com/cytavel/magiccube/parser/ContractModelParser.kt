/*
 * Builds a TitleViewModel from JSON, binding fields by reflection through this parser's entry in
 * PropertyParser.propertyCache. The init block registers the parser with PropertyScanner for
 * TitleViewModel on first use.
 */
package com.cytavel.magiccube.parser

import com.alibaba.fastjson.JSONObject
import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.TitleViewModel

object ContractModelParser : PropertyParser<TitleViewModel>() {

    init {
        PropertyScanner.registerParser(TitleViewModel::class, this)
    }

    override fun parse(json: JSONObject): TitleViewModel {
        return parseContractModel(json)
    }

    fun parseContractModel(json: JSONObject): TitleViewModel {
        val titleModel = TitleViewModel()

        try {
            // A missing cache entry leaves every field at its default. Exceptions are printed
            // rather than thrown, so a model is always returned.
            val propMap = PropertyParser.propertyCache[this]
            if (propMap != null) {
                bindProperties(titleModel, json, propMap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return titleModel
    }
}
