/*
 * Handles a successful attach to a recommended spot, feeding the result into the shared
 * RecommendSpotManager. It sets the loading status, cancels the previous job only when permission
 * is granted, then builds the POI from the spot info or falls back to geocoding the coordinate. A
 * drag without permission only publishes the POI and re-arms the 180ms timeout. Any other case
 * with spot info reports load and get success and clears the timeout.
 */
package com.cytavel.recommend.recommend

import android.util.Log
import com.cytavel.recommend.component.HLRecommendSpotInfo
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.model.RecommendPoi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

internal class AttachedRecommendSpotJob(
    private val manager: RecommendSpotManager,
    private val job: Job?,
    private val info: HLRecommendSpotInfo?,
    private val lng: RecommendLatLng
) {
    suspend fun run() {
        Log.d("HLRec", "---------- GeoJob Start(Attach) ----------")
        Log.d(
            manager.getLogTag(),
            "attachedRecommendSpot: \u5438\u9644\u88ab\u6253\u65ad\uff0c\u4e0d\u8fdb\u884c\u9006\u5730\u7406\u8bf7\u6c42${manager.isUserTouched}--${manager.getRecommendKey()}-->${manager.getStatus().value}"
        )
        // 解释：推荐点吸附流程开始，更新状态为“加载中”。
        manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOADING)
        // 解释：若权限已授权，则先取消并等待上一个 job 结束，再继续吸附逻辑。
        if (manager.isPermissionGranted()) {
            // Cancellation happens after LOADING is already set. The fail job, by contrast, sets
            // LOADING only inside its permission check.
            job?.cancelAndJoin()
        }
        // 解释：有吸附到的推荐点信息时，据此构建 Poi。
        if (info != null) {
            val hlPoiItem = manager.buildSpotPoi(lng, info)
            manager.recommendPoi = hlPoiItem
            Log.d("HLRec", "isMapCameraMove = ${manager.lastDragFlag}")
            // 解释：用户拖动地图且权限未授权时，只发布当前 Poi 并重新开始超时计时。
            if (manager.lastDragFlag && !manager.isPermissionGranted()) {
                manager.postPoi(manager.recommendPoi)
                manager.applyPoi(manager.recommendPoi)
                // 解释：取消旧超时回调。
                manager.mainHandler.removeCallbacks(manager.timeoutRunnable)
                // 解释：延迟 180ms 触发超时回调。
                manager.mainHandler.postDelayed(manager.timeoutRunnable, 180L)
                Log.d("HLRec", "---------- GeoJob End(Attach) ----------")
                return
            }
            // 解释：否则直接发布推荐点并完成加载成功流程。
            manager.applyPoi(manager.recommendPoi)
            manager.postPoi(manager.recommendPoi)
            // 解释：更新为“加载成功”和“获取推荐点成功”状态。
            manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS)
            manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS)
            // 解释：取消超时回调。
            manager.mainHandler.removeCallbacks(manager.timeoutRunnable)
            Log.d("HLRec", "---------- GeoJob End(Attach) ----------")
            return
        } else {
            Log.d("HLRec", "p0 = null")
            // 解释：无推荐点信息时，按当前坐标逆地理兜底。
            manager.recommendPoi = manager.geocodeInner(lng, "SelfRecommendAttachedNull") as? RecommendPoi
            // The fallback result is also posted straight to poiLiveData before postPoi. Success
            // is reported even when the cast gives null.
            manager.poiLiveData.postValue(manager.recommendPoi)
            manager.postPoi(manager.recommendPoi)
            manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS)
            manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS)
            // 解释：权限未授权时重新延迟触发超时回调。
            if (!manager.isPermissionGranted()) {
                manager.mainHandler.removeCallbacks(manager.timeoutRunnable)
                manager.mainHandler.postDelayed(manager.timeoutRunnable, 180L)
            }
        }
        Log.d("HLRec", "---------- GeoJob End(Attach) ----------")
    }
}
