/*
 * Builds a LineViewModel from a fastjson object by passing the object and this parser's cached
 * property list to bindProperties; if binding throws, the exception is printed and the partly
 * filled model is still returned.
 */
package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.LineViewModel

object LineViewParser : PropertyParser<Any>() {
    init {
        PropertyScanner.registerParser(LineViewModel::class, this)
    }

    override fun parse(json: com.alibaba.fastjson.JSONObject): Any {
        return parseLine(json)
    }


    fun parseLine(ele: com.alibaba.fastjson.JSONObject): LineViewModel {
        val lineViewModel = LineViewModel()
        try {
            propertyCache[this]?.let { properties ->
                bindProperties(lineViewModel, ele, properties)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return lineViewModel
    }
}
