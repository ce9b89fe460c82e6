/*
 * A listener that is told when the item with an Int id changes its selected state.
 */
package com.cytavel.user.service.services.bridge

interface ToggleListener {
    fun onToggle(id: Int, isSelect: Boolean)
}
