/*
 * Builds an AttributeModel that holds transform and transition values: cached properties are
 * bound, then sixteen fields are read from the JSON as strings.
 */
package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.AttributeModel

object TransformViewParser : PropertyParser<Any>() {
    init {
        PropertyScanner.registerParser(AttributeModel::class, this)
    }

    override fun parse(json: com.alibaba.fastjson.JSONObject): Any {
        return parseTransform(json)
    }


    fun parseTransform(json: com.alibaba.fastjson.JSONObject): AttributeModel {
        val attributeModel = AttributeModel()
        try {
            // All sixteen reads sit inside this block, so they happen only when propertyCache has
            // an entry for this parser; without one, the model comes back with none of them set.
            propertyCache[this]?.let { properties ->
                bindProperties(attributeModel, json, properties)
                // fastjson's getString returns null for a missing key and the value's text
                // otherwise, so {"rotate": 45} sets rotate to "45" and rotateX to null, replacing
                // anything binding put there.
                attributeModel.translate = json.getString("translate")
                attributeModel.translateX = json.getString("translateX")
                attributeModel.translateY = json.getString("translateY")
                attributeModel.rotate = json.getString("rotate")
                attributeModel.rotateX = json.getString("rotateX")
                attributeModel.rotateY = json.getString("rotateY")
                attributeModel.scale = json.getString("scale")
                attributeModel.scaleX = json.getString("scaleX")
                attributeModel.scaleY = json.getString("scaleY")
                attributeModel.skew = json.getString("skew")
                attributeModel.skewX = json.getString("skewX")
                attributeModel.skewY = json.getString("skewY")
                attributeModel.transitionProperty = json.getString("transitionProperty")
                attributeModel.transitionDuration = json.getString("transitionDuration")
                attributeModel.transitionDelay = json.getString("transitionDelay")
                attributeModel.transitionTimingFunction = json.getString("transitionTimingFunction")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return attributeModel
    }
}
