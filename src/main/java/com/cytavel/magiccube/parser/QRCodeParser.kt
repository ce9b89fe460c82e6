/*
 * Builds a QRCodeModel by passing the JSON and this parser's cached property list to
 * bindProperties, and returns the model even if binding throws.
 */
package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.QRCodeModel

object QRCodeParser : PropertyParser<Any>() {
    /**
     * This block runs once, on first access of the object, so the registration with
     * PropertyScanner happens only after QRCodeParser is referenced.
     */
    init {
        PropertyScanner.registerParser(QRCodeModel::class, this)
    }

    override fun parse(json: com.alibaba.fastjson.JSONObject): Any {
        return parseQRCode(json)
    }


    fun parseQRCode(ele: com.alibaba.fastjson.JSONObject): QRCodeModel {
        val qrCodeModel = QRCodeModel()
        try {
            propertyCache[this]?.let { properties ->
                bindProperties(qrCodeModel, ele, properties)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return qrCodeModel
    }
}
