/*
 * Builds a ProgressViewModel from a fastjson object. The property list cached for this parser is
 * bound through LottieViewParser's bindProperties, and any exception is printed before the model
 * is returned.
 */
package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.ProgressViewModel

object ProgressViewParser : PropertyParser<Any>() {
    init {
        PropertyScanner.registerParser(ProgressViewModel::class, this)
    }

    override fun parse(json: com.alibaba.fastjson.JSONObject): Any {
        return parseProgress(json)
    }


    fun parseProgress(ele: com.alibaba.fastjson.JSONObject): ProgressViewModel {
        val progressViewModel = ProgressViewModel()
        try {
            propertyCache[this]?.let { properties ->
                LottieViewParser.bindProperties(progressViewModel, ele, properties)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return progressViewModel
    }
}
