/*
 * Holds image styling values such as size, corner radius, color, gravity, spacing and alpha, all
 * kept as nullable strings marked with StringProperty; none of them is parsed here.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.property.StringProperty

class ImageStyleModel {
    @StringProperty
    var width: String? = null

    @StringProperty
    var height: String? = null

    @StringProperty
    var radius: String? = null

    @StringProperty
    var color: String? = null

    @StringProperty
    var gravity: String? = null

    @StringProperty
    var margin: String? = null

    @StringProperty
    var padding: String? = null

    @StringProperty
    var alpha: String? = null


}
