/*
 * Maps a JSON object onto ComponentModel by serializing it to text and letting fastjson
 * deserialize the bean. It does not use the property cache and registers nothing with
 * PropertyScanner.
 */
package com.cytavel.magiccube.parser

import com.alibaba.fastjson.JSONObject
import com.cytavel.magiccube.model.contractmodel.ComponentModel

object ContractParser : PropertyParser<ComponentModel>() {

    override fun parse(json: JSONObject): ComponentModel {
        return parseContract(json)
    }

    fun parseContract(json: JSONObject): ComponentModel {
        var componentModel: ComponentModel? = null
        try {
            componentModel = JSONObject.parseObject(json.toString(), ComponentModel::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A failed or null parse falls back to a fresh ComponentModel, so callers never receive
        // null.
        return componentModel ?: ComponentModel()
    }

}
