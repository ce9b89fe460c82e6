/*
 * Keeps a size-bounded map from device names to Bluetooth addresses, loaded from SharedPreferences
 * at construction and written back through save() after each change. A WeakDeviceCache of live
 * BluetoothDevice objects can sit beside the map, but it is only created by ensureDeviceCache().
 * Until then, getDevice returns null and the idle cleanup calls do nothing. getDeviceList prefers
 * the live devices and falls back to the stored name and address pairs.
 */
package com.cytavel.rm.multi.ble.b

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.cytavel.rm.multi.ble.a.MultiBleDeviceData
import org.json.JSONObject

/**
 * maxSize caps the number of stored name/address pairs; it is passed straight to
 * BoundedAddressMap.
 */
class DeviceCacheImpl constructor(context: Context, maxSize: Int = 100) : DeviceCache {

    /**
     * Null until ensureDeviceCache() runs; every use goes through ?. so calls made before that
     * only touch the address map.
     */
    private var deviceCache: WeakDeviceCache? = null
    /**
     * 有容量上限的缓存结构：
     * - 键：设备名称
     * - 值：设备地址
     * - 顺序：按插入顺序排列，超出容量时移除最早插入的条目
     */
    private val cacheMap = BoundedAddressMap(maxSize)
    private val prefs: SharedPreferences =
        context.getSharedPreferences("ride_blue_tooth_cache_impl", Context.MODE_PRIVATE)

    init {
        // 初始化时从持久化存储加载缓存
        prefs.getString("cache", null)?.let {
            // A stored string that fails to parse is logged by fromJson and leaves the map empty.
            cacheMap.fromJson(it)
        }
    }


    override fun addDevice(localName: String, device: BluetoothDevice) {
        // Empty names or addresses leave both caches untouched.
        if (TextUtils.isEmpty(localName) || TextUtils.isEmpty(device.address)) {
            return
        }

        // Only names with the "HB" prefix are cached here; putAddress applies no such filter.
        if (!localName.startsWith("HB")) {
            return
        }

        // Re-adding a known name replaces its address but keeps its original insertion position,
        // so it is evicted as early as before.
        val address = device.address
        // 更新地址缓存
        cacheMap[localName] = address
        // 更新弱引用缓存
        deviceCache?.put(localName, device)
        // 持久化保存
        save()
    }

    override fun removeDevice(name: String) {
        // 更新地址缓存
        if (cacheMap.containsKey(name)) {
            // Persisting only when an entry was actually removed avoids a write for unknown names.
            cacheMap.remove(name)
            save()
        }
        // 更新弱引用缓存
        deviceCache?.remove(name)
    }

    /**
     * 更新或添加地址缓存
     */
    override fun putAddress(name: String, address: String) {
        cacheMap[name] = address
        save()
    }

    /**
     * 将当前缓存持久化到SharedPreferences
     */
    override fun save() {
        // apply() writes in the background. When the map is empty, toJson gives null, and
        // putString with null removes the "cache" key, so the next construction loads nothing.
        prefs.edit()
            .putString("cache", cacheMap.toJson())
            .apply()
    }

    /**
     * 获取名称对应的地址，若不存在返回null
     */
    override fun getAddress(name: String): String? {
        return cacheMap[name]
    }

    /**
     * 根据地址反向查找设备名称（线性搜索）
     * @param address 要查找的设备MAC地址
     * @return 找到的设备名称，若未找到返回空字符串
     */
    override fun getNameByAddress(address: String): String {
        // If several names share one address, the first in insertion order is returned; an empty
        // string means no match.
        if (cacheMap.containsValue(address)) {
            for ((key, value) in cacheMap) {
                if (value == address) {
                    return key
                }
            }
        }
        return ""
    }

    /**
     * 清空缓存（内存+持久化）
     */
    override fun clearAll() {
        cacheMap.clear()
        // Clears the whole preferences file, not just the "cache" key.
        prefs.edit().clear().apply()
        deviceCache?.clear()
    }

    override fun getDevice(name: String): BluetoothDevice? {
        return deviceCache?.get(name)
    }

    override fun startIdleCleanup() {
        deviceCache?.scheduleIdleCleanup()
    }

    override fun stopIdleCleanup() {
        deviceCache?.cancelIdleCleanup()
    }

    override fun ensureDeviceCache() {
        if (this.deviceCache == null) {
            this.deviceCache = WeakDeviceCache()
        }
    }

    override fun hasDeviceCache(): Boolean {
        return deviceCache != null
    }

    override fun getDeviceList(): ArrayList<MultiBleDeviceData> {
        val tmpList = ArrayList<MultiBleDeviceData>()
        deviceCache?.getDevices()?.let {
            for (tmpDevice in it) {
                val tmpData = MultiBleDeviceData()
                tmpData.name = tmpDevice.name
                tmpData.deviceId = tmpDevice.address
                // Both name fields come from BluetoothDevice.name, which may be null.
                tmpData.localName = tmpDevice.name

                tmpList.add(tmpData)
            }
        }

        // The stored pairs are used only when there is no weak cache or every device in it has
        // been collected. For example, two saved entries and no live devices yield two items with
        // name, localName and deviceId filled from the map.
        if (tmpList.size == 0) {
            val tmpCacheMap = cacheMap.keys
            for (tmpKey in tmpCacheMap) {
                val tmpData = MultiBleDeviceData()
                tmpData.name = tmpKey
                tmpData.deviceId = cacheMap[tmpKey]
                tmpData.localName = tmpKey

                tmpList.add(tmpData)
            }
        }
        return tmpList
    }

    // -------------------- 内部类定义 --------------------
    /**
     * 基于LinkedHashMap的有容量上限的缓存实现
     *
     * 注意：此实现不是线程安全的，如需多线程使用需添加同步机制
     *
     * @property maxSize 最大缓存条目数
     * @constructor 初始化一个新的缓存
     */
    private class BoundedAddressMap(private val maxSize: Int) : LinkedHashMap<String, String>(30) {
        /**
         * 超出最大容量时移除最早插入的条目
         * @param eldest 最早插入的条目
         * @return 是否应该移除该条目
         */
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?): Boolean {
            // With maxSize 100, inserting a 101st distinct name drops the oldest inserted one; the
            // initial capacity of 30 does not limit size.
            return size > maxSize
        }

        /**
         * 将缓存内容序列化为JSON字符串
         * @return JSON格式的缓存数据，若缓存为空返回null
         */
        fun toJson(): String? {
            if (isEmpty()) return null
            return try {
                JSONObject().apply {
                    for ((key, value) in this@BoundedAddressMap) {
                        put(key, value)
                    }
                }.toString()
            } catch (e: Exception) {
                // A serialization failure also yields null, which save() turns into removal of the
                // stored key.
                null
            }
        }

        /**
         * 从JSON字符串恢复缓存内容
         * @param json 要解析的JSON字符串
         */
        fun fromJson(json: String) {
            try {
                val obj = JSONObject(json)
                obj.keys().forEach { key ->
                    obj.optString(key).takeIf { it.isNotEmpty() }?.let {
                        put(key, it)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
