/*
 * Server settings response; without server values it keeps timeout 5000, cache time 50 and the
 * collection switch off.
 */
package com.cytavel.devicefingerprint.entity

class ServerDeviceInfoConfigResp {
    /**
     * sourceId
     */
    var sourceId: String? = null

    /**
     * appId
     */
    var appId: String? = null

    /**
     * 重新设置timeout
     */
    var setTimeout: Int = 1000 * 5
    /**
     * 重新设置缓存时间
     */
    var setCacheTime: Int = 5 * 10
    /**
     * 重新设置url
     */
    var setUrl: String? = null

    /**
     * 新设备参数采集上报开关
     */
    var newSdkSwitch = false

    var appTraceEventId: String? = null
}
