/*
 * Builds a CustomerViewModel from JSON in two steps. It first binds the base fields listed in this
 * parser's propertyCache entry, then copies the free-form "custom-attrs" object. The init block
 * registers the parser with PropertyScanner for CustomerViewModel on first use.
 */
package com.cytavel.magiccube.parser

import com.alibaba.fastjson.JSONObject
import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.CustomerViewModel

object CustomerViewParser : PropertyParser<CustomerViewModel>() {

    init {
        PropertyScanner.registerParser(CustomerViewModel::class, this)
    }

    override fun parse(json: JSONObject): CustomerViewModel {
        return parseCustomerView(json)
    }

    fun parseCustomerView(ele: JSONObject): CustomerViewModel {
        val customView = CustomerViewModel()

        try {
            //bind base fields
            val propMap = PropertyParser.propertyCache[this]
            if (propMap != null) {
                bindProperties(customView, ele, propMap)
            }

            //bind self custom fields
            if (ele.containsKey("custom-attrs")) {
                // If the key is present but maps to null, the non-null declaration throws here.
                // The catch below prints it, and the base fields bound above are kept.
                val attrJson: JSONObject = ele.getJSONObject("custom-attrs")
                customView.customAttrs = attrJson.toMap()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return customView
    }
}
