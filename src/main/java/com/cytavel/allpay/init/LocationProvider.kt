package com.cytavel.allpay.init

/**
 * 位置服务提供者接口
 * 用于提供地理位置相关信息
 */
interface LocationProvider {
    /**
     * 获取城市名称
     */
    fun getCity(): String

    /**
     * 获取行政区名称
     */
    fun getAdName(): String

    /**
     * 获取当前纬度
     * @return 纬度值，可能为null
     */
    fun getLatitude(): Double?

    /**
     * 获取当前经度
     * @return 经度值，可能为null
     */
    fun getLongitude(): Double?
}
