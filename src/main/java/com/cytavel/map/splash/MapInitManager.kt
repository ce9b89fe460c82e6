/*
 * Runs the map module's startup work when the initializer gets a non-null context. It launches an
 * asynchronous blacklist query, subscribes the recommendation AB config to city-code hits, and
 * pushes the last cached map location into the recommendation location cache. The blacklist
 * request runs in a coroutine, so the other two steps do not wait for it.
 */
package com.cytavel.map.splash

import android.content.Context
import com.cytavel.actionqueue.init.Initializer
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.map.model.blacklist.BlackListParams
import com.cytavel.map.service.MapQueryFacade
import com.cytavel.mapbundle.LocationManager
import com.cytavel.publicbundle.logger.AppLogger
import com.cytavel.recommend.component.RecommendLocationCache
import com.cytavel.recommend.model.RecommendPoi
import com.cytavel.recommend.spotstatus.RecommendAbTestConfig
import kotlinx.coroutines.launch

/**
 * 启动时地图模块初始化
 */
class MapInitManager : Initializer {
    override fun initialize(context: Context?) {
        // A null context skips all startup work without logging.
        context?.init()
    }

    companion object {
        /**
         * 黑名单key
         */
        private const val BLACKLIST_KEY = "Android_map_blacklist"

        /**
         * 公共key
         */
        private const val APP_KEY = "YOUR_APP_KEY"
        private const val PLATFORM = "Android"

        const val TAG = "HLMapInitManager"
    }

    fun Context.init() {
        //获取黑名单
        getBlackList()

        //初始化推荐模块
        initRecommend()

        //将地图模块缓存的定位推送给推荐模块
        pushCacheData()
    }

    /**
     * 初始化推荐模块
     */
    private fun initRecommend() {
        RecommendAbTestConfig.subscribeCityCodeHit()
    }

    /**
     * 推送地图缓存的定位数据到推荐模块
     */
    private fun pushCacheData() {
        val lastPoi = LocationManager.getInstance().getLastLocationCache()
        if(lastPoi == null) {
            AppLogger.log(TAG, "lastPoi is null")
        } else {
            try {
                val poi = RecommendPoi(
                    lat = lastPoi.getNonnullValue("lat").toDouble(),
                    lon = lastPoi.getNonnullValue("lng").toDouble(),
                    shortAddr = lastPoi.getNonnullValue("shortAddr"),
                    longAddr = lastPoi.getNonnullValue("longAddr"),
                    cityName = lastPoi.getNonnullValue("cityName"),
                    cityCode = lastPoi.getNonnullValue("cityCode")
                )
                RecommendLocationCache.updateLocation(poi)
            } catch (e: Exception) {
                AppLogger.log(TAG, e)
            }
        }
    }

    /**
     * 取出map中的值，值为null时抛出异常
     */
    private fun Map<String, String>.getNonnullValue(key: String): String {
        return get(key)!!
    }

    /**
     * 获取黑名单
     */
    private fun Context.getBlackList() {
        try {
            //获取黑名单
            JobScope().launch {
                // The request sends the blacklist key as appKey, the common key as
                // businessIdentifier and the platform name as extra, with empty version and
                // method.
                val requestQuery = BlackListParams().apply {
                    appKey = BLACKLIST_KEY
                    businessIdentifier = APP_KEY
                    version = ""
                    method = ""
                    extra = PLATFORM
                }
                val result = MapQueryFacade.queryFilter(this@getBlackList, requestQuery)
                // Only error code 0 replaces the blacklist; any other code leaves the current
                // blacklist unchanged.
                if (result.errorInfo.errorCode == 0) {
                    //设置黑名单
                    MapQueryFacade.setBlackList(result.blackList)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
