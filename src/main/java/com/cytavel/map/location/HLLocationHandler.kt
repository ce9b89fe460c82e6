/*
 * Provides the single entry point for location requests. Callers get a LocationController through
 * getHandler and pass it a BusinessInfo, which identifies the calling business, a LocationCallback
 * and optional LocationParams. The implementation behind the controller is picked once, lazily,
 * from the A/B gate. LocationParams carries mock and reverse-geocoding switches and an interval
 * counted in seconds.
 */
package com.cytavel.map.location

import com.cytavel.map.location.abtest.AbTestGate
import com.cytavel.map.location.impl.DefaultLocationHandler
import com.cytavel.map.location.impl.LocationHandlerImpl

object HLLocationHandler {
    /**
     * 默认的定时定位间隔
     */
    const val DEFAULT_INTERVAL_MS: Long = 1000

    /**
     * 统一定位回调
     */
    interface LocationCallback {
        /**
         * 定位成功
         */
        fun onLocationChanged(location: HLLocation)

        /**
         * 定位失败
         */
        fun onLocationFail(code: Int, msg: String)
    }

    /**
     * 业务类型
     */
    enum class BusinessType {
        BUS_SCENE_PH_MIDDLE,

        BUS_SCENE_ECO,

        BUS_SCENE_HITCH,

        /**
         * 场景感知
         */
        BUS_SCENE_CONTEXT_AWARE
    }

    /**
     * 业务参数
     */
    data class BusinessInfo(
        /**
         * 标识业务参数的key
         */
        val appKey: String,

        /**
         * 业务类型
         */
        val type: BusinessType,

        /**
         * 业务场景
         */
        val scene: String = "",

        /**
         * 附加的业务信息
         */
        val extraInfo: List<BusinessInfo>? = null
    ) {
        /**
         * Copies extraInfo into a new ArrayList, so the copy does not share the original's list
         * object. The nested BusinessInfo elements are the same instances in both.
         */
        fun deepCopy(): BusinessInfo =
            BusinessInfo(
                appKey,
                type,
                scene,
                if (extraInfo == null) null else ArrayList(extraInfo)
            )
    }

    /**
     * 定位参数
     */
    data class LocationParams(
        private val enableMock: Boolean = true,
        /**
         * 是否开启逆地理编码
         * 默认为关
         */
        private val enableGeo: Boolean = false,
        private val intervalTimes: Short = 1
    ) {
        fun isEnableMock(): Boolean = enableMock

        fun isEnableGeo(): Boolean = enableGeo

        /**
         * The Short is widened to Int before multiplying, so even the Short maximum of 32767 gives
         * 32767000 without overflow. The default of 1 gives 1000 ms, which equals
         * DEFAULT_INTERVAL_MS.
         */
        fun getIntervalMillis(): Long = (intervalTimes * 1000).toLong()

        // 以秒为单位的间隔时间
        fun getIntervalTimesShort(): Short = intervalTimes

        override fun toString(): String =
            "Params(enableMock=$enableMock, enableGeo=$enableGeo, intervalTimes=$intervalTimes)"
    }

    interface LocationController {

        fun setBusinessInfo(businessInfo: BusinessInfo)

        fun getLocation(): HLLocation?

        fun startLocation(
            businessInfo: BusinessInfo,
            callback: LocationCallback,
            params: LocationParams = LocationParams()
        )

        fun getOnceLocation(
            businessInfo: BusinessInfo,
            callback: LocationCallback,
            params: LocationParams = LocationParams()
        )
    }

    /**
     * AbTestGate is consulted only on the first access. Later changes to the gate do not swap the
     * implementation for the rest of the process.
     */
    private val handler: LocationController by lazy {
        if (AbTestGate.isEnabled()) {
            LocationHandlerImpl()
        } else {
            DefaultLocationHandler
        }
    }

    /**
     * Every access returns the same lazily created controller.
     */
    val getHandler
        get() = handler
}
