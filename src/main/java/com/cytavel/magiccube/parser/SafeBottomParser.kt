/*
 * Builds a SafeBottomModel by passing the JSON and this parser's cached property list to
 * bindProperties; if binding throws, the exception is printed and the model is returned as filled
 * so far.
 */
package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.SafeBottomModel

object SafeBottomParser : PropertyParser<Any>() {
    init {
        // This block runs once, on first access of the object.
        PropertyScanner.registerParser(SafeBottomModel::class, this)
    }

    override fun parse(json: com.alibaba.fastjson.JSONObject): Any {
        return parseSafeBottom(json)
    }


    fun parseSafeBottom(ele: com.alibaba.fastjson.JSONObject): SafeBottomModel {
        val safeBottomModel = SafeBottomModel()
        try {
            propertyCache[this]?.let { properties ->
                bindProperties(safeBottomModel, ele, properties)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return safeBottomModel
    }
}
