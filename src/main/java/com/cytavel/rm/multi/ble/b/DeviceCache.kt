package com.cytavel.rm.multi.ble.b

import android.bluetooth.BluetoothDevice
import com.cytavel.rm.multi.ble.a.MultiBleDeviceData

/**
 * Keeps a persisted name-to-address map and an optional in-memory map of live device objects.
 */
interface DeviceCache {

    /**
     * 添加/更新设备缓存
     *
     * @param name 设备名称（localName）
     * @param device 设备对象
     */
    fun addDevice(name: String, device: BluetoothDevice)

    /**
     * 移除设备缓存
     *
     * @param name 设备名称（localName）
     */
    fun removeDevice(name: String) {}

    /**
     * 添加地址缓存
     *
     * @param name 标准化的设备名称
     * @param address 对应的MAC地址
     */
    fun putAddress(name: String, address: String) {}


    /**
     * 获取名称对应的地址
     *
     * @param name 标准化的设备名称
     * @return 对应的MAC地址，若无缓存返回null
     */
    fun getAddress(name: String): String?

    /**
     * 根据地址获取名称
     *
     * @param address 设备地址
     * @return 对应的设备名称
     */
    fun getNameByAddress(address: String): String

    /**
     * 清空所有缓存
     */
    fun clearAll()

    /**
     * 保存缓存到持久化存储
     */
    fun save()

    /**
     * 通过设备名称获取缓存的设备对象
     *
     * @param name 设备名称（localName）
     * @return 匹配的BluetoothDevice。如果不存在则返回null
     */
    fun getDevice(name: String): BluetoothDevice?

    fun ensureDeviceCache()

    /**
     * True once ensureDeviceCache has created the device-object store.
     */
    fun hasDeviceCache(): Boolean

    /**
     * Lists live devices if any remain, otherwise the cached name and address pairs.
     */
    fun getDeviceList(): ArrayList<MultiBleDeviceData>

    /**
     * 启动空闲清理
     */
    fun startIdleCleanup()

    /**
     * 停止空闲清理
     */
    fun stopIdleCleanup()
}
