/*
 * Forwards native map events to Flutter through one IHBFMapSendActionToFlutter callback. Each
 * handler packs its input as a lat/lng, a marker bean or a string-keyed map, then calls doAction
 * with the channel id and a fixed method name. The channel id tags every event. The only changing
 * state is lastCameraZoom, which onCameraChangeFinish both reads and updates to tell zoom changes
 * apart from other finished moves.
 */
package com.cytavel.fmap.protocol.map.listener

import android.content.Context
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.common.bean.HBLatLng

/**
 * These strings go out as the method argument of doAction, so the receiver must match them
 * exactly.
 */
private const val METHOD_ON_MARK_CLICK = "onMarkerClick"
private const val METHOD_ON_MAP_CLICK = "onMapClick"
private const val METHOD_ON_MAP_LOADED = "onMapLoaded"
private const val METHOD_ON_CAMERA_CHANGE = "onCameraChange"
private const val METHOD_ON_CAMERA_CHANGE_FINISH = "onCameraChangeFinish"
private const val METHOD_ON_MAP_TOUCH = "onMapTouch"
private const val METHOD_ON_MARKER_INFOWINDOW_CLICK = "onMarkerInfoWindowClick"
private const val METHOD_ON_MY_LOCATION_CHANGE = "OnMyLocationChange"

class HBFMapListener(_context: Context?, _id: Double,_callback: IHBFMapSendActionToFlutter) {
    private var channelId : Double = _id
    private var context = _context
    private var callback = _callback

    fun onMapClick(latLng: HBLatLng) {
        callback.doAction(channelId, METHOD_ON_MAP_CLICK, latLng)
    }

    fun onMarkerClick(mapMarkBean: MopedMapMarkBean): Boolean {
        callback.doAction(channelId, METHOD_ON_MARK_CLICK, mapMarkBean)
        // Returns true in every case, whatever the callback does with the click.
        return true
    }
    /**
     * Null until the first finished move, so that first onCameraChangeFinish always reports
     * eventTypeNew 1.
     */
    private var lastCameraZoom: Float? = null

    fun onCameraChange(target: HBLatLng, zoom: Float) {
        val cameraPosition = mutableMapOf<String, Any>()
        cameraPosition["target"] = target
        cameraPosition["zoom"] = zoom
        // In-progress moves always send eventType 0 and carry no eventTypeNew.
        cameraPosition["eventType"] =  0
        callback.doAction(channelId, METHOD_ON_CAMERA_CHANGE, cameraPosition)
    }

    fun onCameraChangeFinish(target: HBLatLng, zoom: Float) {
        val cameraPosition = mutableMapOf<String, Any>()
        cameraPosition["target"] = target
        cameraPosition["zoom"] = zoom
        // 1 when the zoom level changed since the last finished move, otherwise 2
        var eventType = if (lastCameraZoom != zoom)
            1
        else
            2
        // Stored after the comparison so the next finish compares against this one; for example,
        // zooms 15 then 15 give 1 then 2, while 15 then 16 give 1 then 1.
        lastCameraZoom = zoom
        // eventType stays 0 here as well; the new classification travels only in eventTypeNew.
        cameraPosition["eventType"] = 0
        cameraPosition["eventTypeNew"] = eventType
        callback.doAction(channelId, METHOD_ON_CAMERA_CHANGE_FINISH, cameraPosition)
    }

    fun onMapLoaded() {
        // Uses the overload without an argument payload.
        callback.doAction(channelId, METHOD_ON_MAP_LOADED)
    }

    fun onTouch(action: HBTouchAction) {
        val map = HashMap<String, Any>()
        map["action"] = action.value
        callback.doAction(channelId, METHOD_ON_MAP_TOUCH, map)
    }

    fun onInfoWindowClick(mapMarkBean: MopedMapMarkBean?) {
        // A null marker bean is passed on as a null payload.
        callback.doAction(channelId, METHOD_ON_MARKER_INFOWINDOW_CLICK, mapMarkBean)
    }

    fun onMyLocationChange(latitude: Double, longitude: Double) {
        var locationMap = mutableMapOf<String,Any>()
        locationMap["latitude"] = latitude
        locationMap["longitude"] = longitude
        callback.doAction(channelId, METHOD_ON_MY_LOCATION_CHANGE, locationMap)
    }
}
