/*
 * Converts data-service Model lists into TabItem lists by a JSON round trip, then attaches each
 * source Model as originData to the item at the same index.
 */
package com.cytavel.bundlelibrary.business.e

import com.cytavel.bundlelibrary.business.view.swh.model.entity.TabItem
import com.cytavel.ads.dataservice.model.Model
import com.talrelia.cknetworking.util.JsonUtils

object TabItemMapper {

    @JvmStatic
    fun toTabItems(models: List<Model>?): List<TabItem> {
        // A null input list, or a null result from parsing, gives an empty list.
        return models?.let {
            JsonUtils.fromJsonList(JsonUtils.toJson(it), TabItem::class.java)
                ?.mapIndexed { index, tabItem ->
                    tabItem.originData = models[index]
                    tabItem
                }
        } ?: emptyList()
    }

    @JvmStatic
    fun rebindTabItemsJson(json: String): String {
        // Parses the same JSON twice, once as Models and once as TabItems, and pairs them by
        // index; if either parse yields null the result is an empty string.
        return JsonUtils.fromJsonList(json, Model::class.java)?.let { models ->
            JsonUtils.fromJsonList(json, TabItem::class.java)
                ?.mapIndexed { index, tabItem ->
                    tabItem.originData = models[index]
                    tabItem
                }?.let { JsonUtils.toJson(it) }
        } ?: ""
    }
}
