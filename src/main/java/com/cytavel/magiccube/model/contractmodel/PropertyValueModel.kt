/*
 * Pairs a float value, which defaults to 0, with an optional untyped object value.
 */
package com.cytavel.magiccube.model.contractmodel

class PropertyValueModel {
    var floatValue = 0f
    var objectValue: Any? = null
}
