/*
 * Suspending form of the base query that returns both the raw AOI search result and up to
 * maxResults HLRecommendSpotInfo built from it, with defaults of radius 500 and 10 results. It
 * fills the query with the session id as tag, the A/B version tag, the last known location's codes
 * and a device id, then calls MapQueryFacade.queryTraffic inside a 30-second withTimeout. Any
 * exception, including the timeout's cancellation, is printed and swallowed, so the caller gets a
 * Pair that reflects how far the query got. The inherited getRecommendSpots also reads these
 * overridden values.
 */
package com.cytavel.recommend.recommend

import android.app.Application
import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.LatLng
import com.cytavel.map.model.aoi.AoiQueryArg
import com.cytavel.map.model.aoi.AoiSearchResult
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.service.MapQueryFacade
import com.cytavel.mapbundle.DeviceIdProvider
import com.cytavel.mapbundle.LocationManager
import com.cytavel.recommend.component.HLRecommendSpotInfo
import com.cytavel.recommend.model.RecommendLatLng
import com.cytavel.recommend.spotstatus.RecommendAbTestConfig
import com.cytavel.user.service.UserServiceLoader
import kotlinx.coroutines.withTimeout

/**
 * 桩点推荐器 - 提供停车位置推荐服务
 *
 * 该类负责与地图服务交互，获取基于位置的停车桩点推荐。
 *
 * 主要功能：
 * - 基于地理位置的停车桩点推荐
 * - 支持结果数量和超时时间的自定义配置
 *
 */
 class SpotRecommender(
    context: Application,
    override val batchSize: Int = 500,
    override val maxResults: Int = 10,
    override val timeoutMillis: Long = 1000L,
    override val sessionProvider: BaseSpotRecommender.SpotSessionProvider? = null
) : BaseSpotRecommender(context, batchSize, maxResults, timeoutMillis, sessionProvider) {

    /**
     * Overrides the base property with the same context, so both the inherited and the suspending
     * query use it.
     */
    override val application: Application = context

    /**
     * 异步获取指定坐标的推荐桩点信息
     *
     * 该方法使用协程异步获取附近停车桩点，支持取消操作，
     * 并返回包含原始查询结果和格式化桩点信息的Pair对象。
     *
     * @param latLng 查询中心点坐标，包含纬度和经度
     * @return Pair对象，包含:
     *         - first: 原始AoiSearchResult查询结果
     *         - second: 格式化后的HLRecommendSpotInfo列表
     *         如果输入无效，返回null；发生异常时打印堆栈并返回当前已得到的结果
     *
     */
    suspend fun fetchSpots(latLng: LatLng?): Pair<AoiSearchResult?, List<HLRecommendSpotInfo>?>? {
        // 入参校验：经纬度非空且不为0
        if (latLng == null || latLng.latitude == 0.0 || latLng.longitude == 0.0) {
            // Same check as the base class; null marks bad input, while a failed query still gives
            // a Pair.
            return null
        }

        // Stays null unless the query and the conversion both finish.
        var originalResult: AoiSearchResult? = null
        // Starts empty, not null, so a failure yields an empty list in the Pair.
        var spotInfoList: List<HLRecommendSpotInfo> = ArrayList()

        try {
            // 查询最长等待30秒，超时抛出异常
            withTimeout(30000) {
                // 构建桩点查询参数
                val arg = AoiQueryArg().apply {
                    // batchSize is the radius here too, so the default of 500 becomes 500f.
                    radius = batchSize.toFloat()
                    aoi = HLLatLonPoint(latLng.latitude, latLng.longitude)
                    keyword = "eco_android_platform"
                    source = "YOUR_MAP_SOURCE_KEY"
                    // With no provider, or a null id, toString sends the text "null" as the tag.
                    tag =  sessionProvider?.getSessionId().toString()
                    version = RecommendAbTestConfig.getVersionTag(application)
                    withDetail = true
                    extraOne =
                        UserServiceLoader.getUserService()?.accountService?.userInfo?.userPhone.toString()
                    val currentLocation: AMapLocation? = LocationManager.getInstance().lastLocation
                    // The city and district codes are set only when a last location exists;
                    // otherwise they keep AoiQueryArg's defaults.
                    if (currentLocation != null) {
                        extraThree = currentLocation.cityCode
                        extraTwo = currentLocation.adCode
                    }
                    // An empty string is sent when no device id is available.
                    extraFour = DeviceIdProvider.getId() ?: ""
                }

                // 执行桩点查询请求
                val searchResult: AoiSearchResult = MapQueryFacade.queryTraffic(application, arg)

                // 处理查询结果并转换为桩点信息列表
                if (searchResult.items.isNotEmpty()) {
                    // For example, 25 items with maxResults 10 keep the first 10 in the service's
                    // order.
                    val itemCount = minOf(searchResult.items.size, maxResults)
                    val tempList = ArrayList<HLRecommendSpotInfo>(itemCount)

                    for (i in 0 until itemCount) {
                        val aoiItem = searchResult.items[i]
                        // The arguments follow the HLRecommendSpotInfo constructor order, and the
                        // distance is truncated to an Int.
                        tempList.add(
                            HLRecommendSpotInfo(
                                aoiItem.id, aoiItem.name,
                                RecommendLatLng(aoiItem.lat, aoiItem.lon),
                                aoiItem.distance.toInt(), aoiItem.cityName,
                                aoiItem.cityCode, aoiItem.cityAdCode,
                                aoiItem.longAddr, aoiItem.shortAddr, aoiItem.countyName
                            )
                        )
                    }

                    // Items that are empty leave the initial empty list in place.
                    spotInfoList = tempList
                }
                // Set after the conversion, so a non-null raw result means the list was built as
                // well.
                originalResult = searchResult
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // For example, a timeout gives Pair(null, empty list), and a result with no items gives
        // Pair(result, empty list).
        return Pair(originalResult, spotInfoList)
    }
}
