/*
 * Child point nested in HBFMapPoiItem.subPois; like its parent, distance defaults to -1, not zero.
 */
package com.cytavel.fmap.protocol.map.beans.location

class HBFMapSubPoiItem {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var distance: Int = -1
    var name: String = ""
    var sname: String = ""
    var address: String = ""
    var poiID: String = ""
    var type: String = ""
    var subName: String = ""
    var snippet: String = ""
    var subTypeDes: String = ""
}
