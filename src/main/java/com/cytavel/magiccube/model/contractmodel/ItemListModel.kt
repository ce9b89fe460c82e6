/*
 * Wraps an optional list of StateModel entries, null until set.
 */
package com.cytavel.magiccube.model.contractmodel

class ItemListModel {
    var items: List<StateModel>? = null
}
