/*
 * Declares the general map operations: camera moves and zooms, location, coordinate and distance
 * queries, icon and status settings, and heatmap display. Each method returns Unit and reports
 * through IHBMapApiCallback, so an implementation may answer later. Every method except the
 * location start and stop calls takes a Context, the HBMap and the method string. Methods that
 * need input also take a nullable bean, so implementations must deal with null themselves.
 */
package com.cytavel.fmap.protocol.map.api.func

import android.content.Context

import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.beans.map.MopedMapDistanceBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapHeatmapBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapUpdateParamsBean
import com.cytavel.fmap.protocol.map.beans.map.MopedMapZoomBoundsBean
import com.cytavel.fmap.protocol.map.beans.polygon.MopedMapPointBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapScreenCoordinateBean
import com.cytavel.fmap.protocol.map.common.bean.MopedMapStatusBean
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback

interface IMapOptApi {
    // 地图功能操作 Start
    fun drawClearMap(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)

    fun moveToCurrPoint(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)

    fun moveToPoint(context: Context, map: HBMap, method: String, params: MopedMapPointBean?,
                    callback: IHBMapApiCallback)

    fun drawUpdateMap(context: Context, map: HBMap, method: String,
                      params: MopedMapUpdateParamsBean?, callback: IHBMapApiCallback)

    fun getMyLocation(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)

    fun getCurrCenter(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)

    fun getCurrZoomLevel(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)

    fun getPointDis(context: Context, map: HBMap, method: String, params: MopedMapDistanceBean?,
                    callback: IHBMapApiCallback)

    /**
     * zoomMapByPointsAnim takes the same MopedMapZoomBoundsBean, and the enum pairs the two as the
     * plain and animated versions of fitting the view to all points.
     */
    fun zoomMapByPoints(context: Context, map: HBMap, method: String, params: MopedMapZoomBoundsBean?,
                        callback: IHBMapApiCallback)

    fun zoomMapByPointsAnim(context: Context, map: HBMap, method: String, params: MopedMapZoomBoundsBean?,
                            callback: IHBMapApiCallback)

    fun getScalePrePixel(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)

    fun getVisibleRegion(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)

    /**
     * The input is a screen coordinate, not a latitude and longitude, unlike moveToPoint, which
     * takes a MopedMapPointBean.
     */
    fun setPointToCenter(context: Context, map: HBMap, method: String,
                         params: MopedMapScreenCoordinateBean?, callback: IHBMapApiCallback)

    fun zoomIn(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)

    fun zoomOut(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)

    fun setUserLocationIcon(context: Context, map: HBMap, method: String, params: MopedMapIConBean?,
                            callback: IHBMapApiCallback)

    /**
     * Takes no Context, HBMap or method string, so whatever map or context it acts on is not
     * supplied by the caller.
     */
    fun startLocation(callback: IHBMapApiCallback)

    fun stopLocation(callback: IHBMapApiCallback)

    /**
     * The parameter is named bean instead of params, and it is nullable like the other inputs.
     */
    fun setMapStatus(context: Context, map: HBMap, method: String, bean: MopedMapStatusBean?,
                     callback: IHBMapApiCallback)

    /**
     * 绘制／更新热力图
     */
    fun drawHeatmap(context: Context, map: HBMap, method: String, params: MopedMapHeatmapBean?,
                    callback: IHBMapApiCallback)

    /**
     * 清除热力图
     */
    fun clearHeatmap(context: Context, map: HBMap, method: String, callback: IHBMapApiCallback)
    // 地图功能操作 END

}
