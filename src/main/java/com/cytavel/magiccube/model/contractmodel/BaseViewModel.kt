/*
 * Base of every node model; StyleModel.parseNode fills these shared fields for each node after its
 * type-specific parser runs.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.property.StringProperty

/**
 * One node of a template: its type and id, its conditional (m-if) and list (m-for) expressions, the layout,
 * style and pressed style blocks, and the action that a click, long press or exposure runs.
 */
open class BaseViewModel {
    /**
     * Has no property annotation; StyleModel.parseNode sets it from the node's "type".
     */
    var type: String? = null

    @StringProperty
    var nodeId: String? = null

    @StringProperty
    var mIf: String? = null

    @StringProperty
    var mFor: String? = null

    var engine: String? = null

    var layout: LayoutViewModel? = null

    var style: AttributeModel? = null

    var activeStyle: AttributeModel? = null

    var action: ComponentModel? = null

    @StringProperty
    var shadowColor: String? = null

    @StringProperty
    var shadowOffsetX: String? = null

    @StringProperty
    var shadowOffsetY: String? = null

    @StringProperty
    var shadowBlurRadius: String? = null

    /**
     * Here and in hasFor, null or whitespace-only expressions count as absent, so " " gives false.
     */
    fun hasIf(): Boolean = !mIf.isNullOrBlank()

    fun hasFor(): Boolean = !mFor.isNullOrBlank()
}
