package com.cytavel.map.location

import com.amap.api.location.AMapLocation

/**
 * 获取到定位信息监听
 */
interface LocationListener {

    /**
     * 定位成功回调信息
     *
     * @param location 回调的定位信息Location对象
     */
    fun onLocationChanged(location: AMapLocation)

    /**
     * 定位失败回调
     *
     * @param errorCode 回调的定位错误Code码
     * @param msg 定位错误信息
     */
    fun onLocationFail(errorCode: Int, msg: String)

    /**
     * Lets each listener provide its own type and cycle; the BusinessOption constructor is
     * internal, so options can only be built inside this module.
     */
    fun getBusinessOption(): BusinessOption


}
