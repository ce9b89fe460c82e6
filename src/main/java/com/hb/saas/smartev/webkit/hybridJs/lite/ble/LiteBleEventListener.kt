/*
 * Abstract callback base whose subclasses must handle device and service change events, each
 * delivered as a device id plus a string.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

abstract class LiteBleEventListener {

    /**
     * 获取设备启动后的结果回调
     */
    abstract fun onDeviceChanged(deviceId: String, data: String)

    /**
     * 获取服务启动后的结果回调
     */
    abstract fun onServiceChanged(deviceId: String, result: String)
}
