/*
 * Loads a recommended spot into the shared RecommendSpotManager after setting the loading status.
 * With spot info, it geocodes the coordinate, marks the result as recommended and uses the spot
 * title as the short address; without info, it only geocodes. Each branch publishes the POI and
 * adjusts the timeout. At the end, tracking runs over the manager's spot items when the
 * recommendation is visible. Unlike the attach jobs, it cancels no earlier job and never checks
 * permission.
 */
package com.cytavel.recommend.recommend

import com.amap.pickupspot.RecommendSpotInfo
import com.cytavel.mapbundle.pickupspot.PickupSpotReader
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.spotstatus.RecommendTracker

internal class RecommendSpotLoadJob(
    private val manager: RecommendSpotManager,
    private val info: RecommendSpotInfo?,
    private val lng: RecommendLatLng
) {
    suspend fun run() {
        // 解释：推荐点加载开始，状态置为“加载中”。
        manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOADING)
        // 解释：若存在推荐点信息，走“带推荐点”的地理编码与发布流程。
        if (info != null) {
            val hlPoiItem = manager.geocodeInner(lng, "HLRecommendAttachedNotNull") as? RecommendPoi
            // 解释：标记当前 POI 来自推荐点，并用推荐点标题作为短地址。
            hlPoiItem?.recommend = true
            hlPoiItem?.shortAddr = info.title
            manager.recommendPoi = hlPoiItem
            // 解释：如果当前不是用户手势拖动触发的刷新，直接发布并更新成功状态。
            if (!manager.lastDragFlag) {
                manager.applyPoi(manager.recommendPoi)
                manager.postPoi(manager.recommendPoi)
                manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS)
                manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS)
                // When not dragging, both success statuses are sent and the pending timeout is
                // removed so it will not fire.
                manager.mainHandler.removeCallbacks(manager.timeoutRunnable)
            } else {
                // 解释：用户拖动地图时，不更新成功状态，重新开始超时计时。
                manager.postPoi(manager.recommendPoi)
                manager.applyPoi(manager.recommendPoi)
                // 解释：取消旧超时回调。
                manager.mainHandler.removeCallbacks(manager.timeoutRunnable)
                // 解释：延迟 180ms 触发超时回调。
                manager.mainHandler.postDelayed(manager.timeoutRunnable, 180L)
            }
        } else {
            // 解释：没有推荐点信息时按坐标逆地理。
            val hlPoiItem = manager.geocodeInner(lng, "HLRecommendAttachedNull") as? RecommendPoi
            manager.recommendPoi = hlPoiItem
            manager.poiLiveData.postValue(manager.recommendPoi)
            manager.postPoi(manager.recommendPoi)
            manager.updateStatus(HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS)
            // 解释：取消旧超时回调后重新延迟触发。
            manager.mainHandler.removeCallbacks(manager.timeoutRunnable)
            manager.mainHandler.postDelayed(manager.timeoutRunnable, 180L)
        }
        // 解释：推荐点可见时，输出埋点信息。
        if (manager.isRecommendVisible()) {
            val spotItems = PickupSpotReader.toSpotItems(manager.legacyManagerFor)
            RecommendTracker.trackRecommendPoints(spotItems, manager.mapBusiness)
        }
    }
}
