package com.cytavel.fmap.protocol.map.listener

import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.common.bean.HBLatLng

/**
 * Every callback must run on a thread that the callback target accepts.
 */
interface IHBFMapListener {
    /**
     * 地图的点击监听
     * @param latLng
     */
    fun onMapClick(latLng: HBLatLng)

    /**
     * marker 点击监听
     * @param mapMarkBean
     */
    fun onMarkerClick(mapMarkBean: MopedMapMarkBean): Boolean

    /**
     * map camera 状态切换中
     * @param target
     * @param zoom
     */
    fun onCameraChange(target: HBLatLng, zoom: Float)

    /**
     * map camera 状态切换至结束
     * @param target
     * @param zoom
     */
    fun onCameraChangeFinish(target: HBLatLng, zoom: Float)

    /**
     * 地图加载完成监听
     */
    fun onMapLoaded()

    /**
     * 地图的触摸事件
     * @param action
     */
    fun onTouch(action: HBTouchAction)

    /**
     * marker点击后的弹窗点击监听
     * @param mapMarkBean
     */
    fun onInfoWindowClick(mapMarkBean: MopedMapMarkBean)
    /**
     * 地图的位置监听
     * @param latitude
     * @param longitude
     */
    fun onMyLocationChange(latitude: Double, longitude: Double)
}
