/*
 * Builds a RichTextModel in two steps: cached properties are bound through TextViewParser's
 * bindProperties, then a non-empty action object is parsed by ContractParser. Each step has its
 * own catch, so a failing action keeps the bound fields, and a failing bind still lets the action
 * be read.
 */
package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.RichTextModel

object RichTextParser : PropertyParser<Any>() {
    init {
        PropertyScanner.registerParser(RichTextModel::class, this)
    }

    override fun parse(json: com.alibaba.fastjson.JSONObject): Any {
        return parseRichText(json)
    }


    fun parseRichText(json: com.alibaba.fastjson.JSONObject): RichTextModel {
        val richText = RichTextModel()
        try {
            propertyCache[this]?.let { properties ->
                TextViewParser.bindProperties(richText, json, properties)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (json.containsKey("action")) {
                json.getJSONObject("action")?.let { action ->
                    if (!action.isEmpty()) {
                        richText.action = ContractParser.parseContract(action)
                    }
                }
            }
        } catch (t: Throwable) {
            // an unparsable action is ignored
        }
        return richText
    }
}
