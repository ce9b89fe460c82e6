/*
 * Declares the Bluetooth Low Energy operations a hybrid web page can request: adapter control and
 * discovery, connection, service and characteristic access, notifications, MTU, RSSI and teardown.
 * Every method returns Unit, so results must reach callers through some other channel. Only
 * connect and disconnect have overloads that also take an Activity.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

import android.app.Activity

/**
 * Device-scoped methods take the device id first. Adapter-level methods take a single result
 * string instead.
 */
interface LiteBleActionHandler {
    /**
     * 蓝牙连接
     */
    fun connect(deviceId: String)

    /**
     * 蓝牙连接
     */
    fun connect(deviceId: String, jsInterface: Activity)

    /**
     * 设置notify值
     */
    fun setNotify(deviceId: String, state: Boolean?)

    /**
     * 写入value值
     */
    fun writeValue(deviceId: String, type: Long?, value: String)

    /**
     * 读取值
     */
    fun readValue(deviceId: String, serviceId: String)

    /**
     * 写入值
     */
    fun writeCharacteristic(deviceId: String, serviceId: String, characteristicId: String)

    /**
     * 设置和取消通知
     */
    fun notifyCharacteristic(deviceId: String, serviceId: String, characteristicId: String, state: String)

    /**
     * 写入蓝牙设备的描述符
     */
    fun writeDescriptor(deviceId: String, serviceId: String, characteristicId: String, descriptorId: String, value: String)

    /**
     * 设置连接设备最大传输单元
     */
    fun setMtu(deviceId: String, serviceId: String, mtu: Int)

    /**
     * 断开与低功耗蓝牙设备的连接。
     */
    fun disconnect(deviceId: String)

    /**
     * 断开与低功耗蓝牙设备的连接。
     */
    fun disconnect(deviceId: String, jsInterface: Activity)

    /**
     * 读取蓝牙RSSI值
     */
    fun readRssi(deviceId: String, value: String)

    /**
     * Has no doc comment. Unlike the other characteristic methods, it takes an extra string
     * argument whose content is left to the implementation.
     */
    fun readCharacteristic(deviceId: String, serviceId: String, characteristicId: String, extra: String)

    /**
     * 获取服务。
     */
    fun getServices(deviceId: String)

    /**
     * 获取蓝牙的状态。
     */
    fun getBleState(deviceId: String, jsInterface: Activity)

    /**
     * 获取特征值。
     */
    fun getCharacteristics(deviceId: String, serviceId: String)

    /**
     * 获取设备。
     */
    fun getDevices(deviceId: String)

    /**
     * Takes no device id, so it applies to the handler as a whole rather than to one device.
     */
    fun destroy()

    /**
     * 关闭蓝牙模块。
     */
    fun closeAdapter(result: String)

    /**
     * 初始化蓝牙模块。
     */
    fun openAdapter(result: String)

    /**
     * 获取本机蓝牙适配器状态。
     */
    fun getBluetoothState(result: String)

    /**
     * 搜寻附近的蓝牙外围设备。
     */
    fun startDiscovery(result: String)

    /**
     * 停止搜寻附近的蓝牙外围设备。
     */
    fun stopDiscovery(result: String)

    /**
     * 获取所有已连接的低功耗蓝牙设备。
     */
    fun getConnectedDevices(result: String)

    /**
     * 获取蓝牙适配器名称
     */
    fun getDeviceName(result: String)

    /**
     * 返回蓝牙适配器是否可用
     */
    fun isAvailable(result: String)

    /**
     * 返回蓝牙适配器是否处于搜索状态
     */
    fun isDiscovering(result: String)

    /**
     * Has the same single-string shape as the adapter-level methods above, with no device id.
     */
    fun onDiscoveryResult(result: String)
}
