/*
 * Holds search inputs as mutable fields; only the location point starts null.
 */
package com.cytavel.map.model.aoi

import com.cytavel.map.model.base.HLLatLonPoint

class AoiSearchParam {
//    地址关键词
    var query: String = ""
//    参数source
    var source: String = ""
//    位置点
    var aoi: HLLatLonPoint? = null
//    扫描半径，默认200
    var radius: Float = 200f
}
