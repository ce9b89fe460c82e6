/*
 * Turns a JSON object into a BannerIndicatorModel by reflective binding. The init block registers
 * this parser with PropertyScanner for BannerIndicatorModel when the object is first used. Parsing
 * then copies matching keys according to this parser's entry in PropertyParser.propertyCache.
 */
package com.cytavel.magiccube.parser

import com.alibaba.fastjson.JSONObject
import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.BannerIndicatorModel

object BannerIndicatorParser : PropertyParser<BannerIndicatorModel>() {

    init {
        PropertyScanner.registerParser(BannerIndicatorModel::class, this)
    }

    override fun parse(json: JSONObject): BannerIndicatorModel {
        return parseBannerIndicator(json)
    }

    fun parseBannerIndicator(ele: JSONObject): BannerIndicatorModel {
        val indicatorModel = BannerIndicatorModel()

        try {
            // With no cached map for this parser, nothing is bound and a default model is
            // returned. An exception is printed and the model is returned as bound so far.
            val propMap = PropertyParser.propertyCache[this]
            if (propMap != null) {
                bindProperties(indicatorModel, ele, propMap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return indicatorModel
    }
}
