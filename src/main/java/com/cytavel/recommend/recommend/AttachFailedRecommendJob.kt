/*
 * Handles a failed attach to a recommended spot by building a fallback RecommendPoi and pushing it
 * into the shared RecommendSpotManager. When permission is granted, it first sets the loading
 * status and cancels the previous job. It then either combines the reverse-geocoded address with
 * the given POI or, if there is no POI, asks the manager to build or geocode one. Both branches
 * end with applyPoi and the load-fail status. Only when permission is missing do they re-arm the
 * manager's timeoutRunnable on mainHandler.
 */
package com.cytavel.recommend.recommend

import android.text.TextUtils
import android.util.Log
import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.regeo.HLReGeoAddress
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.model.RecommendPoi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

internal class AttachFailedRecommendJob(
    private val manager: RecommendSpotManager,
    private val job: Job?,
    private val item: HLPoiItem?,
    private val address: HLReGeoAddress?,
    private val lng: RecommendLatLng
) {
    /**
     * Must run in a coroutine because it suspends while the previous job is cancelled and joined.
     * Both branches store their result in manager.recommendPoi before applying it.
     */
    suspend fun run() {
        Log.d("HLRec", "---------- GeoJob Start(AttachFail) ----------")
        // 解释：只有在权限授权时才处理上一个 job。
        if (manager.isPermissionGranted()) {
            // 解释：状态先置为“加载中”。
            manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOADING)
            // 解释：取消并等待上一个 job 结束后再继续吸附失败处理。
            job?.cancelAndJoin()
        }
        // A non-null item also requires a non-null address, because address!! throws otherwise.
        if (item != null) {
            manager.recommendPoi = RecommendPoi().apply {
                mapLat = lng.lat
                mapLon = lng.lng
                lat = lng.lat
                lon = lng.lng
                // 解释：地址字段取自逆地理结果。
                longAddr = address!!.formatAddress
                shortAddr = address.formatAddress
                adCode = address.adCode
                cityCode = address.cityCode
                cityName = if (TextUtils.isEmpty(address.cityName)) address.district else address.cityName
                recommend = false
                // 解释：shortAddr 最终使用 POI 名称，poiType 使用 POI 类型描述。
                shortAddr = item.name
                poiType = item.typeDes
            }
            manager.applyPoi(manager.recommendPoi)
            manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
            // 解释：仅在未授权时重新开始超时回调。
            if (!manager.isPermissionGranted()) {
                manager.mainHandler.removeCallbacks(manager.timeoutRunnable)
                manager.mainHandler.postDelayed(manager.timeoutRunnable, 100L)
            }
            Log.d("HLRec", "---------- GeoJob End(AttachFail) ----------")
            return
        } else {
            Log.d("HLRec", "hlPoiItem = null")
            // 解释：无 POI 时，有逆地理结果则据此构建 Poi，否则按坐标逆地理兜底。
            val hlPoiItemNull = if (address != null) {
                // The as? cast turns any other result type into null, and that null is then stored
                // and applied unchanged.
                manager.buildAddressPoi(lng, address) as? RecommendPoi
            } else {
                manager.geocodeInner(lng, "SelfRecommendAttachedFailNull") as? RecommendPoi
            }
            manager.recommendPoi = hlPoiItemNull
            Log.d(
                manager.getLogTag(),
                "attachedRecommendSpotFailed:${manager.recommendPoi} "
            )
            manager.applyPoi(manager.recommendPoi)
            manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
            // 解释：同样仅在未授权时重新开始超时回调。
            if (!manager.isPermissionGranted()) {
                manager.mainHandler.removeCallbacks(manager.timeoutRunnable)
                manager.mainHandler.postDelayed(manager.timeoutRunnable, 150L)
            }
            Log.d("HLRec", "---------- GeoJob End(AttachFail) ----------")
        }
    }
}
