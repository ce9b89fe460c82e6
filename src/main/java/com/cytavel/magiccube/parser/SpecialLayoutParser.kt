/*
 * Builds a SpecialLayoutViewModel by binding this parser's cached property list onto it, printing
 * any exception and returning the model. On first access of the object, it registers with
 * PropertyScanner under the LayoutViewModel class.
 */
package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.model.contractmodel.SpecialLayoutViewModel

object SpecialLayoutParser : PropertyParser<Any>() {
    init {
        PropertyScanner.registerParser(LayoutViewModel::class, this)
    }

    override fun parse(json: com.alibaba.fastjson.JSONObject): Any {
        return parseSpecialLayout(json)
    }


    fun parseSpecialLayout(json: com.alibaba.fastjson.JSONObject): SpecialLayoutViewModel {
        val specialLayoutViewModel = SpecialLayoutViewModel()
        try {
            propertyCache[this]?.let { properties ->
                bindProperties(specialLayoutViewModel, json, properties)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return specialLayoutViewModel
    }
}
