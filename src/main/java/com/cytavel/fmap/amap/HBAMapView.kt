/*
 * Decides which map view to build for a request and which API set drives it. createView picks the
 * HL container or the moped container from a params flag or a stored grey switch. getApiOpt then
 * matches the API set to the view's runtime type, so it expects views that createView produced.
 */
package com.cytavel.fmap.amap

import android.content.Context
import android.util.Log

import com.google.auto.service.AutoService
import com.cytavel.fmap.amap.hlmap.HLAMapApi
import com.cytavel.fmap.amap.hlmap.HLMapContainView
import com.cytavel.fmap.protocol.map.IHBFMapBaseView
import com.cytavel.fmap.protocol.map.IHBFMapSource
import com.cytavel.fmap.protocol.map.api.IHBMapApiInterfaces
import com.cytavel.fmap.protocol.map.listener.HBFMapListener

@AutoService(IHBFMapSource::class)
class HBAMapView : IHBFMapSource {

    @JvmField
    val TAG = "FMap"

    override fun viewType(): String = "HB_F_MAP_AMAP"

    override fun createView(
        context: Context,
        params: Map<String, Any?>,
        mapListener: HBFMapListener
    ): IHBFMapBaseView {
        //使用parames判断 创建机车还是 hl那个地图
        var useHlMap: Boolean = params["forceHLMap"] == true || grey(context)
        Log.d(TAG, "createView: useHlMap==> $useHlMap")

        // Only a Boolean true under forceHLMap forces the HL map. A string "true" or a missing key
        // falls through to the stored switch.
        return if (useHlMap) {
            // 加载hl地图
            HLMapContainView(context).apply {
                setData(params, mapListener)
            }
        } else {
            MopedMapContainView(context).apply {
                setData(params,mapListener)
            }
        }
    }

    override fun getApiOpt(view: IHBFMapBaseView): IHBMapApiInterfaces {
        return if (view is HLMapContainView) {
            HLAMapApi(view)
        } else {
            HBAMapApi(view)
        }
    }

    private fun grey(context: Context): Boolean {
        // Any exception while reading the preferences yields false, so the moped map is the
        // fallback.
        return try {
            context.getSharedPreferences("ebike_maintain", Context.MODE_PRIVATE)
                .getBoolean("oho_flutter_map_hl_map_grey", false)
        } catch (e: Exception) {
            false
        }
    }
}
