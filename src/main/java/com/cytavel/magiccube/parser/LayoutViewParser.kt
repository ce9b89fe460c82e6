/*
 * Builds a LayoutViewModel from a fastjson object in four steps: it copies engine, binds the
 * cached properties, takes resources as a raw map and parses configuration as an ItemListModel. An
 * exception in any step except configuration ends parsing early, and the model is returned with
 * the fields set so far.
 */
package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.ItemListModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel

object LayoutViewParser : PropertyParser<Any>() {
    init {
        PropertyScanner.registerParser(LayoutViewModel::class, this)
    }

    override fun parse(json: com.alibaba.fastjson.JSONObject): Any {
        return parseLayout(json)
    }


    fun parseLayout(json: com.alibaba.fastjson.JSONObject): LayoutViewModel {
        val layoutViewModel = LayoutViewModel()
        try {
            if (json.containsKey("engine")) {
                layoutViewModel.engine = json.getString("engine")
            }
            propertyCache[this]?.let { properties ->
                bindProperties(layoutViewModel, json, properties)
            }
            if (json.containsKey("resources")) {
                // When resources holds a value that cannot be read as an object, this call throws,
                // and the configuration step below is skipped.
                layoutViewModel.resources = json.getJSONObject("resources").innerMap
            }
            if (json.containsKey("configuration")) {
                // Because this step has its own catch, a configuration that fails to map keeps
                // every field read before it.
                try {
                    layoutViewModel.configuration =
                        json.getObject("configuration", ItemListModel::class.java)
                } catch (t: Throwable) {
                    // an unparsable configuration is ignored
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return layoutViewModel
    }
}
