package com.cytavel.magiccube.model

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.parser.LayoutViewParser

/**
 * A template as loaded: its JSON text, the URL (or key) it came from, and the node tree parsed from it. The
 * root node and each entry of a node's "children" array are parsed by LayoutViewParser.
 */
class StyleModel {
    var styleString: String? = null
    var styleUrl: String? = null
    var layoutModel: LayoutViewModel? = null

    val isValidViewModel: Boolean
        get() = layoutModel != null

    fun parseViewModel(): LayoutViewModel? {
        val json = styleString?.takeIf { it.isNotBlank() } ?: return null
        return parseNode(JSON.parseObject(json))
    }

    private fun parseNode(json: JSONObject): LayoutViewModel =
        LayoutViewParser.parseLayout(json).apply {
            type = json.getString("type")
            childList = json.getJSONArray("children")
                ?.mapNotNull { child -> (child as? JSONObject)?.let { parseNode(it) } }
                ?.toMutableList()
        }
}
