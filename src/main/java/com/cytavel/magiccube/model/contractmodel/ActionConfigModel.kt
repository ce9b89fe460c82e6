/*
 * Holds the settings for an action request and its user-facing messages as nullable strings marked
 * with StringProperty, plus a params value marked with MapProperty.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.property.MapProperty
import com.cytavel.magiccube.model.property.StringProperty

class ActionConfigModel {
    @StringProperty
    var url: String? = null

    @StringProperty
    var method: String? = null

    @StringProperty
    var contentType: String? = null

    @StringProperty
    var timeout: String? = null

    @StringProperty
    var successMessage: String? = null

    @StringProperty
    var failMessage: String? = null

    @StringProperty
    var loadingMessage: String? = null

    /**
     * Typed Any? rather than as a map, so any reader has to cast it before use.
     */
    @MapProperty
    var params: Any? = null
}
