/*
 * Geocodes the camera target after a movement the caller treats as invalid. It cancels and joins
 * the previous job, applies the geocoded target as the manager's POI, and reports load failure.
 * The !! on fromLatLng throws if the conversion returns null.
 */
package com.cytavel.recommend.recommend

import android.util.Log
import com.amap.api.maps.model.CameraPosition
import com.cytavel.recommend.model.RecommendLatLng
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

internal class InvalidMovementGeocodeJob(
    private val manager: RecommendSpotManager,
    private val job: Job?,
    private val position: CameraPosition
) {
    suspend fun run() {
        Log.d("HLRec", "---------- GeoJob Start(InValidMovement) ----------")
        // 解释：先取消并等待上一个 job 结束，再做逆地理。
        job?.cancelAndJoin()
        // 解释：从位置计算推荐点并发布（InvalidMovement）。
        val poi = manager.geocodeInner(RecommendLatLng.fromLatLng(position.target)!!, "InvalidMovement")
        manager.applyPoi(poi)
        // 解释：状态更新为“加载失败”。
        manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL)
        Log.d("HLRec", "---------- GeoJob End(InValidMovement) ----------")
    }
}
