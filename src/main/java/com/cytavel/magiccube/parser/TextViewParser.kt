/*
 * Builds a TextViewModel: cached properties are bound, then each element of the text array is
 * parsed by RichTextParser and appended to text.
 */
package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.TextViewModel

object TextViewParser : PropertyParser<Any>() {
    init {
        PropertyScanner.registerParser(TextViewModel::class, this)
    }

    override fun parse(json: com.alibaba.fastjson.JSONObject): Any {
        return parseText(json)
    }


    fun parseText(json: com.alibaba.fastjson.JSONObject): TextViewModel {
        val textViewModel = TextViewModel()
        try {
            propertyCache[this]?.let { properties ->
                bindProperties(textViewModel, json, properties)
            }
            // getJSONArray gives null when text is absent, so this call throws and is caught, and
            // the model is returned with only the bound fields; an element that is not an object
            // also ends the loop.
            json.getJSONArray("text").forEach { text ->
                textViewModel.text.add(RichTextParser.parseRichText(text as com.alibaba.fastjson.JSONObject))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return textViewModel
    }
}
