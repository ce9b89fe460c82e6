/*
 * Builds a SpanViewModel: cached properties are bound, the text object is parsed as rich text, and
 * each entry in keywords is parsed the same way and appended to keywords.
 */
package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.SpanViewModel

object SpanViewParser : PropertyParser<Any>() {
    init {
        PropertyScanner.registerParser(SpanViewModel::class, this)
    }

    override fun parse(json: com.alibaba.fastjson.JSONObject): Any {
        return parseSpan(json)
    }


    fun parseSpan(json: com.alibaba.fastjson.JSONObject): SpanViewModel {
        val spanViewModel = SpanViewModel()
        try {
            propertyCache[this]?.let { properties ->
                bindProperties(spanViewModel, json, properties)
            }
            json.getJSONObject("text")?.let { text ->
                spanViewModel.text = RichTextParser.parseRichText(text)
            }
            json.getJSONArray("keywords")?.forEach { keyword ->
                spanViewModel.keywords.add(RichTextParser.parseRichText(keyword as com.alibaba.fastjson.JSONObject))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return spanViewModel
    }
}
