/*
 * Holds query settings as mutable fields with defaults, so a caller can build one empty and set
 * only what it needs.
 */
package com.cytavel.map.model.aoi

import com.cytavel.map.model.base.HLLatLonPoint

class AoiQueryArg {
    var keyword: String = ""
    var source: String = ""
    var aoi: HLLatLonPoint? = null
    var radius: Float = 500f
    var version: String = "V1"
    var tag: String = ""
    var withDetail: Boolean = false
    var extraOne: String = ""
    var extraTwo: String = ""
    var extraThree: String = ""
    var extraFour: String = ""
}
