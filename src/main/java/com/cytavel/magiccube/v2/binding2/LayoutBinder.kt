/*
 * Binds a list layout: after the base binding it fills listData and turns each element of the
 * evaluated list into a ComputedValue in items. It also maps the child layouts into layoutsByType
 * by the hash of their itemType.
 */
package com.cytavel.magiccube.v2.binding2

import android.util.SparseArray
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.v2.data.ComputedValue

open class LayoutBinder(private val layout: LayoutViewModel) : ModelBinder(layout) {

    val items = ArrayList<ComputedValue>()

    val layoutsByType = SparseArray<LayoutViewModel>()

    override fun applyAll() {
        super.applyAll()
        fillTemplate(layout.listData)

        // Without listData, items and layoutsByType keep their previous contents.
        if (layout.listData.isNullOrBlank()) return

        val children = layout.childList
        val data = getValue(layout.listData).list

        // A missing data list or child list clears both collections, so no stale rows survive.
        if (data.isNullOrEmpty() || children.isNullOrEmpty()) {
            items.clear()
            layoutsByType.clear()
            return
        }

        items.clear()
        layoutsByType.clear()
        data.forEachIndexed { index, it ->
            items += ComputedValue(it, index, layout.itemKey, getData(), currentNode, layout.listData)
                .apply {
                    setKeys(layout.scopePrefixName, layout.scopeIndexPrefixName)
                }
        }

        children.forEach { child ->
            if (child is LayoutViewModel) {
                val itemType = child.itemType ?: ""
                // A null itemType is keyed as "". Children with the same type overwrite each
                // other, so the last one wins.
                layoutsByType.put(itemType.hashCode(), child)
            }
        }
    }
}
