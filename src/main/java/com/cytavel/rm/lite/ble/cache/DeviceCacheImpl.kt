/*
 * Keeps a bounded, insertion-ordered map from local name to address, written to SharedPreferences
 * as JSON after each change and reloaded from it at construction. A second layer of weakly held
 * BluetoothDevice objects exists only after ensureInitialized; until then getDevice returns null
 * and the eviction calls do nothing. cacheDevice writes to both layers, while cacheAddress touches
 * only the stored map. getDevices prefers the in-memory layer and falls back to the stored names
 * and addresses only when that layer yields nothing.
 */
package com.cytavel.rm.lite.ble.cache

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils

import com.cytavel.rm.lite.ble.bean.LiteBleDeviceData

import org.json.JSONObject

/**
 * 双层缓存：有界 Map (localName->address) + 弱引用内存对象缓存
 */
class DeviceCacheImpl(
    context: Context,
    maxSize: Int = DEFAULT_MAX_SIZE
) : DeviceCache {

    companion object {
        private const val DEFAULT_MAX_SIZE = 100
        private const val PREFS_NAME = "ride_blue_tooth_cache_impl"
        private const val CACHE_KEY = "cache"
    }

    /**
     * Reassigning an existing name keeps its first position, so it stays just as close to being
     * dropped as before.
     */
    private val lruMap = JsonLruMap(maxSize)
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private var memoryCache: WeakDeviceCache? = null

    init {
        // A string that fails to parse is logged and leaves the map empty.
        prefs.getString(CACHE_KEY, null)?.let { lruMap.loadJson(it) }
    }

    override fun cacheDevice(localName: String, device: BluetoothDevice) {
        val address = device.address
        // A name or address that is empty stores and persists nothing.
        if (!TextUtils.isEmpty(localName) && !TextUtils.isEmpty(address)) {
            lruMap[localName] = address
            memoryCache?.put(localName, device)
            persist()
        }
    }

    override fun removeDevice(localName: String) {

        if (lruMap.containsKey(localName)) {
            lruMap.remove(localName)
            persist()
        }
        // Runs even when no address was stored for the name.
        memoryCache?.remove(localName)
    }

    override fun cacheAddress(localName: String, address: String) {
        // No empty check here, and the in-memory layer is left untouched.
        lruMap[localName] = address
        persist()
    }

    override fun getAddress(localName: String): String? {
        return lruMap[localName]


    }

    /**
     * Returns the first name in insertion order mapped to the address; with no match the result is
     * an empty string, never null.
     */
    override fun getNameByAddress(address: String): String? {
        //lurMap get key by value
        if (lruMap.containsValue(address)) {
            lruMap.forEach { (key, value) ->
                if (value == address) {
                    return key
                }
            }
        }
        return ""

    }

    override fun clearAll() {
        lruMap.clear()
        // Clears the whole preferences file, not only the cache key.
        prefs.edit().clear().apply()
        memoryCache?.clear()
    }

    override fun getDevice(localName: String): BluetoothDevice? {
        // Null when the memory layer is not initialized, the name was never cached there, or its
        // device has been collected.
        return memoryCache?.get(localName)
    }

    override fun startEviction() {
        memoryCache?.registerIdleHandler()
    }

    override fun stopEviction() {
        memoryCache?.unregisterIdleHandler()
    }

    /**
     * Safe to call repeatedly; only the first call creates the layer.
     */
    override fun ensureInitialized() {
        if (memoryCache == null) {
            memoryCache = WeakDeviceCache()
        }
    }

    override fun hasMemoryCache(): Boolean {
        return memoryCache != null
    }

    override fun getDevices(): ArrayList<LiteBleDeviceData> {

        val liteBleDeviceDataList = ArrayList<LiteBleDeviceData>()
        // 优先从内存缓存中获取
        if (memoryCache != null) {
            // Devices come in the weak layer's insertion order; name and localName both take the
            // device's own name, not the key it was cached under.
            val devices = memoryCache!!.getDevices();
            for (i in 0 ..devices.size-1){

                val device = devices[i]
                val liteBleDeviceData = LiteBleDeviceData()
                liteBleDeviceData.name = device.name
                liteBleDeviceData.deviceId = device.address
                liteBleDeviceData.localName = device.name
                liteBleDeviceDataList.add(liteBleDeviceData)
            }
        }

        // If the memory layer exists but all its devices were collected, the list is still empty
        // here and the stored map is used instead.
        if (liteBleDeviceDataList.size == 0) {
            for (key in lruMap.keys) {
                val liteBleDeviceData = LiteBleDeviceData()
                liteBleDeviceData.name = key
                liteBleDeviceData.deviceId = lruMap[key]
                liteBleDeviceData.localName = key
                liteBleDeviceDataList.add(liteBleDeviceData)
            }
        }
        return liteBleDeviceDataList
    }


    override fun persist() {
        // An empty map gives null, and putting null removes the stored key.
        prefs.edit().putString(CACHE_KEY, lruMap.toJson()).apply()

    }

    /**
     * 按插入顺序淘汰最旧条目的有界 Map，支持持久化
     * 使用 JSON 格式存储 localName->address 的映射
     *
     */
    private class JsonLruMap(
        private val maxSize: Int
    ) : LinkedHashMap<String, String>(30) {

        /**
         * With maxSize 100, inserting a 101st new name drops the oldest inserted one.
         */
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?): Boolean {
            return size > maxSize
        }

        /**
         * Serialize map to JSON string
         */
        fun toJson(): String? {
            if (isEmpty()) return null
            return try {
                val json = JSONObject()
                forEach { (key, value) ->
                    json.put(key, value)
                }
                json.toString()
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Load map from JSON string
         */
        fun loadJson(jsonString: String) {
            try {
                val json = JSONObject(jsonString)
                json.keys().forEach { key ->
                    val value = json.optString(key)
                    if (!TextUtils.isEmpty(value)) {
                        // Goes through the map's put, so loading more than maxSize keys keeps only
                        // the last ones in iteration order.
                        this[key] = value
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
