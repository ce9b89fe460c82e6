/*
 * Mutable holder of drive route inputs: origin, destination and via points, plus ids, types,
 * parent ids and nav POI ids for each end. Every field is optional, so callers set only what they
 * need.
 */
package com.cytavel.map.model.drive

import com.cytavel.map.model.base.HLLatLonPoint

class DriveRouteParams {
    var origin: HLLatLonPoint? = null

    var destination: HLLatLonPoint? = null

    var viaPoint: HLLatLonPoint? = null

    var originId: String? = null

    var destinationId: String? = null

    //指定当前地点所属的类型
    var originType: String? = null

    var destPointType: String? = null

    var abType: String? = null

    /**
     * Entry and exit points exist only for the origin side here.
     */
    var originPoiEntry: HLLatLonPoint? = null

    var originPoiExit: HLLatLonPoint? = null

    var destParentId: String? = null

    var destNavPoiId: String? = null

    var originParentId: String? = null

    var originNavPoiId: String? = null

    var destinationType: String? = null

    var pointType: String? = null

    /**
     * tag and label default to empty strings rather than null.
     */
    var tag = ""

    var label = ""

    /**
     * Holds several intermediate points, kept apart from the single viaPoint above.
     */
    var viaPoints = arrayListOf<HLLatLonPoint>()
}
