/*
 * Remembers each TabItem's originData Model keyed by its type, so the source Model can later be
 * found by type alone.
 */
package com.cytavel.bundlelibrary.business.e

import com.cytavel.bundlelibrary.business.view.swh.model.entity.TabItem
import com.cytavel.ads.dataservice.model.Model

object TabModelCache {

    private val tabModels = HashMap<Int, Model>()

    @JvmStatic
    fun registerTabModels(tabItems: List<TabItem>?) {
        tabItems?.forEach {
            // A later item with the same type overwrites an earlier one, and a null list is
            // ignored.
            tabModels[it.type] = it.originData
        }
    }

    @JvmStatic
    fun getTabModel(type: Int): Model? {
        return tabModels[type]
    }
}
