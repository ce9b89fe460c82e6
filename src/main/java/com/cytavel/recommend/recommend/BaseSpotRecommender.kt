/*
 * Answers the pickup-spot source's synchronous request by running one AOI query on a shared IO
 * coroutine and blocking the caller on a CountDownLatch for at most timeoutMillis. The coroutine
 * builds the query from the point, batchSize and the user's phone, converts up to maxResults items
 * into RecommendSpotInfo, and counts the latch down on success, on an empty result and on a thrown
 * exception. The caller then returns whatever list the coroutine has set, which is null on a
 * timeout before the result. The properties are open, so a subclass's overridden values are the
 * ones read here.
 */
package com.cytavel.recommend.recommend

import android.app.Application
import com.amap.api.maps.model.LatLng
import com.amap.pickupspot.RecommendSpotInfo
import com.cytavel.map.model.aoi.AoiQueryArg
import com.cytavel.map.model.aoi.AoiSearchResult
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.service.MapQueryFacade
import com.cytavel.user.service.UserServiceLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 基础桩点推荐器 - 提供用户挂靠网点类信息查询功能
 *
 * 该类作为桩点推荐功能的基础实现，子类可以继承并覆写相关属性以提供定制化的配置。
 * 该类实现了高德桩点套件中的 [com.amap.pickupspot.RecommendSpotSource] 接口,提供网点信息的获取功能。
 */
open class BaseSpotRecommender(
    context: Application,
    open val batchSize: Int = 100,
    open val maxResults: Int = 3,
    open val timeoutMillis: Long = 1000L,
    open val sessionProvider: SpotSessionProvider? = null
) : com.amap.pickupspot.RecommendSpotSource {

    /**
     * Open so that a subclass can supply the Application that the query is run with.
     */
    open val application: Application = context

    companion object {
        /**
         * Created on first use and shared by every instance through the companion object.
         */
        private val scopeLazy = lazy { CoroutineScope(Dispatchers.IO) }
        private val scope: CoroutineScope
            get() = scopeLazy.value
    }

    /**
     * 会话提供者接口，用于获取会话ID
     */
    interface SpotSessionProvider {
        /**
         * May return null; SpotRecommender passes the result through toString as the query tag.
         */
        fun getSessionId(): String?
    }

    /**
     * 获取推荐桩点信息
     * 实现 [com.amap.pickupspot.RecommendSpotSource] 接口方法
     *
     * @param latLng 查询中心点坐标
     * @return 推荐桩点列表，查询超时或无结果时返回null
     */
    override fun getRecommendSpots(latLng: LatLng?): List<RecommendSpotInfo>? {
        // 入参校验：经纬度非空且不为0
        if (latLng == null || latLng.latitude == 0.0 || latLng.longitude == 0.0) {
            // A zero on either axis counts as no position; for example (0.0, 116.4) returns null
            // without a query.
            return null
        }

        // 创建计数锁存器，用于同步等待协程操作完成
        val latch = CountDownLatch(1)
        // Written only inside the coroutine and read by the caller once the latch opens or the
        // wait ends.
        var poiItemList: List<RecommendSpotInfo>? = null

        // 启动IO协程执行网络请求
        val job = scope.launch {
            // 构建桩点查询参数
            val arg = AoiQueryArg().apply {
                // batchSize is used as the search radius, so the default of 100 becomes 100f.
                radius = batchSize.toFloat()
                aoi = HLLatLonPoint(latLng.latitude, latLng.longitude)
                keyword = "eco_android_platform"
                source = "YOUR_MAP_SOURCE_KEY"
                version = "V1"
                extraOne =
                    UserServiceLoader.getUserService()?.accountService?.userInfo?.userPhone.toString()
            }
            // 执行桩点查询请求
            val searchResult: AoiSearchResult = try {
                MapQueryFacade.queryTraffic(application, arg)
            } catch (e: Exception) {
                // Counting down here releases the caller at once, so a failed query returns null
                // instead of waiting out the timeout.
                latch.countDown()
                return@launch
            }

            // 处理查询结果并转换为桩点信息列表
            if (searchResult.items.isNotEmpty()) {
                // Keeps the service's order and cuts the list; for example, 7 items with
                // maxResults 3 give the first 3.
                val size: Int = minOf(searchResult.items.size, maxResults)
                val aoiResultList = ArrayList<RecommendSpotInfo>(size)
                for (i in 0 until size) {
                    val spot = searchResult.items[i]
                    val info= RecommendSpotInfo()
                    info.title=spot.name
                    info.location= LatLng(spot.lat, spot.lon)
                   // The distance is truncated toward zero, so 12.9 becomes 12.
                   info.distance=spot.distance.toInt()
                    aoiResultList.add(info)
                }
                // Assigned only when items exist; an empty result leaves the list null.
                poiItemList = aoiResultList
            }
            // 释放计数锁存器，通知查询完成
            latch.countDown()
        }

        try {
            // 等待查询完成，最多等待指定超时时间
            val completed = latch.await(timeoutMillis, TimeUnit.MILLISECONDS)
            // False means the latch was not counted down within timeoutMillis, 1000 ms by default.
            if (!completed) {
                // 查询超时，取消协程执行
                job.cancel()
            }
        } catch (e: Exception) {
            // 等待异常，取消协程执行
            job.cancel()
        }

        // 返回查询结果
        return poiItemList
    }
}
