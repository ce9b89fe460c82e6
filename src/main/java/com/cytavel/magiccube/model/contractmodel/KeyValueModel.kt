/*
 * Single key paired with an untyped value; both start as null.
 */
package com.cytavel.magiccube.model.contractmodel

class KeyValueModel {
    var key: String? = null
    var value: Any? = null
}
