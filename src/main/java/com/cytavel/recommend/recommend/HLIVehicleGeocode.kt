/*
 * Declares the contract for a pickup-spot recommender. Callers configure it with a component,
 * timeout, order id and user action type. A lookup is then started either through
 * initRecommendSpot or loadRecommend, whose outcome is observed through MutableLiveData holders,
 * or through the suspending requestRecommend, which returns the result directly. Status, result,
 * success flag, area list and selected area are each exposed as separate LiveData holders. It also
 * extends FollowCallback, so every implementation must handle those callbacks as well.
 */
package com.cytavel.recommend.recommend

import androidx.lifecycle.MutableLiveData
import com.amap.pickupspot.AreaInfo
import com.cytavel.recommend.component.HLRecommendSpotOptions
import com.amap.pickupspot.RecommendSpotResult as AMapRecommendSpotResult
import com.amap.pickupspot.request.RecommendRequest as RecommendSpotRequestData
import com.cytavel.recommend.follow.control.FollowCallback
import com.cytavel.recommend.model.RecommendUserActionType

interface HLIVehicleGeocode : FollowCallback {

    /**
     * Values cover the location, map-movement, zoom and request phases. Several are
     * near-duplicates (LOAD_SUCCESS, REQUEST_SUCCESS, GET_SUCCESS), so observers must match the
     * exact value they react to.
     */
    enum class RecommendSpotStatus {
        // 创建初始化结束后状态
        STATUS_IDLE,
        // 定位中
        STATUS_LOCATION_LOADING,
        // 定位失败，没有拿到定位点
        STATUS_LOCATION_LOAD_FAIL,
        // 围栏在移动，用户正在操作地图或者其他原因的移动
        STATUS_MAP_MOVING,
        // 移动完成，调用regionChange
        STATUS_MAP_MOVED,
        // 接口请求 loading
        STATUS_RECOMMEND_LOADING,
        // 接口请求成功
        STATUS_RECOMMEND_LOAD_SUCCESS,
        // 接口请求失败
        STATUS_RECOMMEND_LOAD_FAIL,
        // 正在缩放调整
        STATUS_ZOOMING,
        // 地图已经调整
        STATUS_ZOOMED,
        // 接口加载无定位权限
        STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION,

        // 接口请求状态成功
        STATUS_RECOMMEND_REQUEST_SUCCESS,

        // 接口请求失败
        STATUS_RECOMMEND_REQUEST_FAIL,

        // 地图调整
        STATUS_MAP_RELOCATE,

        // 地图移动到某个地点
        STATUS_MAP_MOVE_POI,

        // 获取推荐点成功
        STATUS_RECOMMEND_GET_SUCCESS,

        // 获取推荐点失败
        STATUS_RECOMMEND_GET_FAIL,

        // 获取推荐点错误 => 前端点
        STATUS_RECOMMEND_LOAD_TIMEOUT,
    }

    /**
     * 设置推荐调度点组件
     */
    fun setComponent(component: HLRecommendSpotOptions)

    fun getComponent(): HLRecommendSpotOptions

    /**
     * 设置超时时间
     */
    fun setTimeoutMillis(timeoutMillis: Long)

    /**
     * 设置订单号
     */
    fun setOrderId(orderId: String)

    /**
     * 设置上车方式
     */
    fun setUserActionType(userActionType: RecommendUserActionType)

    fun setRecommendSpotListener(listener: RecommendSpotListener)

    /**
     * 获取状态
     */
    fun getStatus(): MutableLiveData<RecommendSpotStatus>

    //region 手动点调用接口

    /**
     * 初始化以及设置回调
     * @return 状态监听，请求回调
     */
    fun initRecommendSpot(request: RecommendSpotRequestData? = null):
            Pair<MutableLiveData<RecommendSpotStatus>, MutableLiveData<AMapRecommendSpotResult>>

    /**
     * Returns nothing, so unlike requestRecommend its outcome has to be read through the LiveData
     * getters or the listener.
     */
    fun loadRecommend(request: RecommendSpotRequestData?)

    /**
     * 请求推荐点并挂起直到返回结果
     */
    suspend fun requestRecommend(request: RecommendSpotRequestData?): AMapRecommendSpotResult

    /**
     * 获取结果
     */
    fun getRecommendResult(): MutableLiveData<AMapRecommendSpotResult>

    /**
     * 获取成功的状态
     */
    fun getSuccessFlag(): MutableLiveData<Boolean>

    fun getAreaInfoList(): MutableLiveData<List<AreaInfo>>

    /**
     * Holds a single AreaInfo, kept separately from the list exposed by getAreaInfoList.
     */
    fun getSelectedAreaInfo(): MutableLiveData<AreaInfo>

    /**
     * 释放
     */
    fun release()

    fun reset()

    fun refresh()

    fun cancel()

    fun isLoading(): Boolean

    //endregion
}
