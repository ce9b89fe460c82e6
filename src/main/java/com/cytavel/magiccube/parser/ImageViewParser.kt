/*
 * Builds an ImageStyleModel from a fastjson object by passing the object and this parser's cached
 * property list to bindProperties, then sets padding to "5" when nothing else set it.
 */
package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.ImageStyleModel

object ImageViewParser : PropertyParser<Any>() {
    init {
        PropertyScanner.registerParser(ImageStyleModel::class, this)
    }

    override fun parse(json: com.alibaba.fastjson.JSONObject): Any {
        return parseImage(json)
    }


    fun parseImage(ele: com.alibaba.fastjson.JSONObject): ImageStyleModel {
        val imageStyle = ImageStyleModel()
        try {
            propertyCache[this]?.let { properties ->
                bindProperties(imageStyle, ele, properties)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This check runs after the try, so the "5" default applies even when binding threw
        // partway through.
        if (imageStyle.padding == null) {
            imageStyle.padding = "5"
        }
        return imageStyle
    }
}
