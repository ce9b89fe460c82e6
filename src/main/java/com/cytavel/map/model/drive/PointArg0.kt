/*
 * Bundles route inputs in one data class: a list of origin points, a single destination, entry and
 * exit points for both ends, id, type, parent and nav POI fields for each end, and abType. Unlike
 * DriveRouteParams, the origin is a list, and the destination side also has entry and exit points.
 */
package com.cytavel.map.model.drive

import com.cytavel.map.model.base.HLLatLonPoint

/**
 * origin starts as an empty list rather than null, so points can be added at once. Every other
 * field stays null until set. Since all fields are var and origin is a mutable list, changing them
 * alters equals and hashCode results.
 */
data class PointArg0(var origin: ArrayList<HLLatLonPoint> = arrayListOf(),
                     var destination: HLLatLonPoint? = null,
                     var destPoiEntryPoint: HLLatLonPoint? = null,
                     var destPoiExitPoint: HLLatLonPoint? = null,
                     var destinationId: String? = null,
                     var destPointType: String? = null,
                     var destinationType: String? = null,
                     var originType: String? = null,
                     var originPointType: String? = null,
                     var originPoiEntryPoint: HLLatLonPoint? = null,
                     var originPoiExitPoint: HLLatLonPoint? = null,
                     var destParentId: String? = null,
                     var destNavPoiId: String? = null,
                     var originParentId: String? = null,
                     var originNavPoiId: String? = null,
                     var originId: String? = null,
                     var abType: String? = null) {
    /**
     * Lists every constructor field in declaration order, with origin printed as the list's own
     * string form.
     */
    override fun toString(): String {
        return "PointArg0(origin=$origin, destination=$destination, destPoiEntryPoint=$destPoiEntryPoint, destPoiExitPoint=$destPoiExitPoint, destinationId=$destinationId, destPointType=$destPointType, destinationType=$destinationType, originType=$originType, originPointType=$originPointType, originPoiEntryPoint=$originPoiEntryPoint, originPoiExitPoint=$originPoiExitPoint, destParentId=$destParentId, destNavPoiId=$destNavPoiId, originParentId=$originParentId, originNavPoiId=$originNavPoiId, originId=$originId, abType=$abType)"
    }
}
