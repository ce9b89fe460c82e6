package com.cytavel.component.cache

import android.content.Context
import com.google.gson.Gson
import com.cytavel.component.cache.contract.HelloCacheDataSpace
import java.lang.reflect.Type

/**
 * 简单存储/读取缓存的方便类，基本对外的操作都在这里了
 *
 */
object HelloCache {
    private val gson = Gson()
    /**
     * Set once by init and never reset, so a second init call re-initializes CacheManager while
     * the flag stays true.
     */
    private var initialized = false //判断初始化的状态

    /**
     * 是否有缓存
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param extInfo 额外的操作。比如设置缓存存活的时间长短、选择设置缓存的位置(内存或/及磁盘)、设置是否持久化等等 [HelloCacheExtInfo]
     */
    @JvmOverloads
    fun containsValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        extInfo: ExtInfoEndFn? = null
    ): Boolean {
        checkInit()
        return CacheManager.containsValue(key, spaceName, extInfo)
    }

    /**
     * 是否有缓存
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param extInfo 额外的操作。比如设置缓存存活的时间长短、选择设置缓存的位置(内存或/及磁盘)、设置是否持久化等等 [HelloCacheExtInfo]
     */
    @JvmOverloads
    fun containsValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        extInfo: ExtInfoEndFn? = null,
        callback: ((Boolean) -> Unit)
    ) {
        checkInit()
        CacheManager.containsValueAsync(key, spaceName, extInfo, callback)
    }

    /**
     * 按策略清除缓存，策略为空时不做处理
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param strategy 策略值
     */
    fun setStrategy(spaceName: HelloCacheDataSpace, strategy: String) {
        checkInit()
        // An empty strategy returns before anything is removed, so no entries are cleared; unlike
        // setStrategyAsync, this check runs here rather than in CacheManager.
        if (strategy.isEmpty()) {
            return
        }
        CacheManager.removeFromAll(spaceName, strategy)
    }

    /**
     * 按策略清除缓存
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param strategy 策略值
     */
    @JvmOverloads
    fun setStrategyAsync(
        spaceName: HelloCacheDataSpace,
        strategy: String?,
        callback: ((Boolean) -> Unit)? = null
    ) {
        checkInit()
        // The strategy may be null here and is passed on unchecked; any empty or null handling is
        // left to CacheManager.
        CacheManager.removeFromAllAsync(spaceName, strategy, callback)
    }

    /**
     * 删除缓存
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param extInfo 额外的操作。比如设置缓存存活的时间长短、选择设置缓存的位置(内存或/及磁盘)、设置是否持久化等等 [HelloCacheExtInfo]
     */
    @JvmOverloads
    fun removeValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        extInfo: ExtInfoEndFn? = null
    ): Boolean {
        checkInit()
        return CacheManager.removeValue(key, spaceName, extInfo)
    }

    /**
     * 删除缓存
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param extInfo 额外的操作。比如设置缓存存活的时间长短、选择设置缓存的位置(内存或/及磁盘)、设置是否持久化等等 [HelloCacheExtInfo]
     */
    @JvmOverloads
    fun removeValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        extInfo: ExtInfoEndFn? = null,
        callback: ((Boolean) -> Unit)? = null
    ) {
        checkInit()
        CacheManager.removeValueAsync(key, spaceName, extInfo, callback)
    }

    /**
     * 存入String对象
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。类型要与SharedPreferences支持的是一样的。
     */
    @JvmOverloads
    fun setStringValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: String?,
        extInfo: ExtInfoEndFn? = null
    ): Boolean {
        // Store methods for every type share setValue, so the init check runs there rather than in
        // each typed wrapper.
        return setValue(key, spaceName, value, extInfo)
    }

    /**
     * 存入String对象
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。类型要与SharedPreferences支持的是一样的。
     */
    @JvmOverloads
    fun setStringValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: String?,
        extInfo: ExtInfoEndFn? = null,
        callback: ((Boolean) -> Unit)? = null
    ) {
        setValueAsync(key, spaceName, value, extInfo, callback)
    }

    /**
     * 存入Int对象
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。类型要与SharedPreferences支持的是一样的。
     */
    @JvmOverloads
    fun setIntValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: Int?,
        extInfo: ExtInfoEndFn? = null
    ): Boolean {
        return setValue(key, spaceName, value, extInfo)
    }

    /**
     * 存入Int对象
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。类型要与SharedPreferences支持的是一样的。
     */
    @JvmOverloads
    fun setIntValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: Int?,
        extInfo: ExtInfoEndFn? = null,
        callback: ((Boolean) -> Unit)? = null
    ) {
        setValueAsync(key, spaceName, value, extInfo, callback)
    }

    /**
     * 存入Float对象
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。类型要与SharedPreferences支持的是一样的。
     */
    @JvmOverloads
    fun setFloatValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: Float?,
        extInfo: ExtInfoEndFn? = null
    ): Boolean {
        return setValue(key, spaceName, value, extInfo)
    }

    /**
     * 存入Float对象
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。类型要与SharedPreferences支持的是一样的。
     */
    @JvmOverloads
    fun setFloatValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: Float?,
        extInfo: ExtInfoEndFn? = null,
        callback: ((Boolean) -> Unit)? = null
    ) {
        setValueAsync(key, spaceName, value, extInfo, callback)
    }

    /**
     * 存入Double对象
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。类型要与SharedPreferences支持的是一样的。
     */
    @JvmOverloads
    fun setDoubleValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: Double?,
        extInfo: ExtInfoEndFn? = null
    ): Boolean {
        return setValue(key, spaceName, value, extInfo)
    }

    /**
     * 存入Double对象
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。类型要与SharedPreferences支持的是一样的。
     */
    @JvmOverloads
    fun setDoubleValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: Double?,
        extInfo: ExtInfoEndFn?,
        callback: ((Boolean) -> Unit)? = null
    ) {
        setValueAsync(key, spaceName, value, extInfo, callback)
    }

    /**
     * 存入Boolean对象
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。类型要与SharedPreferences支持的是一样的。
     */
    @JvmOverloads
    fun setBooleanValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: Boolean?,
        extInfo: ExtInfoEndFn? = null
    ): Boolean {
        return setValue(key, spaceName, value, extInfo)
    }

    /**
     * 存入Boolean对象
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。类型要与SharedPreferences支持的是一样的。
     */
    fun setBooleanValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: Boolean?,
        extInfo: ExtInfoEndFn?,
        callback: ((Boolean) -> Unit)?
    ) {
        setValueAsync(key, spaceName, value, extInfo, callback)
    }

    /**
     * 存入ObjectCache对象
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。会经过Gson转化为String类型。
     */
    @JvmOverloads
    fun setObjectValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: Any?,
        extInfo: ExtInfoEndFn? = null
    ): Boolean {
        // Gson turns a null value into the four-character text "null", so a null object is stored
        // as that string rather than removing the entry; reading it back through getObjectValue
        // parses it to null and returns defaultValue.
        return setValue(key, spaceName, gson.toJson(value), extInfo)
    }

    /**
     * 存入ObjectCache对象 value转字符串对象
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。会经过Gson转化为String类型。
     */
    @JvmOverloads
    fun setObjectValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: Any?,
        extInfo: ExtInfoEndFn? = null,
        callback: ((Boolean) -> Unit)? = null
    ) {
        // Same serialization as setObjectValue: a null value is stored as the JSON text "null",
        // not as an absent entry.
        setValueAsync(key, spaceName, gson.toJson(value), extInfo, callback)
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param defaultValue 要返回的默认值。
     */
    @JvmOverloads
    fun getBooleanValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        defaultValue: Boolean,
        extInfo: ExtInfoEndFn? = null
    ): Boolean {
        // Any stored value that is not a Boolean, including a missing one, returns defaultValue.
        return getValue(key, spaceName, extInfo) as? Boolean ?: defaultValue
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param defaultValue 要返回的默认值。
     */
    @JvmOverloads
    fun getBooleanValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        defaultValue: Boolean,
        extInfo: ExtInfoEndFn? = null,
        callback: ((Boolean) -> Unit)
    ) {
        getValueAsync(key, spaceName, extInfo,
            {
                // A null or non-Boolean result falls back to defaultValue, so the callback always
                // receives a non-null Boolean.
                callback(it.let { result -> result as? Boolean } ?: defaultValue)
            })
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param defaultValue 要返回的默认值。
     */
    @JvmOverloads
    fun getIntValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        defaultValue: Int,
        extInfo: ExtInfoEndFn? = null
    ): Int {
        val result = getValue(key, spaceName, extInfo)
        // Any Number is narrowed with toInt, so a stored Long or Double is truncated (for example
        // 3.9 becomes 3 and 5000000000L wraps to 705032704); only non-numbers fall through to
        // defaultValue.
        return when (result) {
            is Number -> result.toInt()
            else -> (result as? Int) ?: defaultValue
        }
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param defaultValue 要返回的默认值。
     */
    @JvmOverloads
    fun getIntegerValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        defaultValue: Int?,
        extInfo: ExtInfoEndFn? = null,
        callback: ((Int?) -> Unit)
    ) {
        getValueAsync(
            key, spaceName, extInfo,
            {
                // A null result skips the conversion and yields defaultValue, which may itself be
                // null, so the callback can receive null.
                callback(it?.let { result ->
                    when (result) {
                        is Number -> result.toInt()
                        else -> result as? Int
                    }
                } ?: defaultValue)
            }
        )
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param defaultValue 要返回的默认值。
     */
    fun getFloatValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        defaultValue: Float,
        extInfo: ExtInfoEndFn?
    ): Float {
        val result = getValue(key, spaceName, extInfo)
        // Only Double is widened to Float here; a stored Int or Long is not a Float, so the cast
        // fails and defaultValue is returned.
        return when (result) {
            is Double -> result.toFloat()
            else -> (result as? Float) ?: defaultValue
        }
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param defaultValue 要返回的默认值。
     */
    @JvmOverloads
    fun getFloatValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        defaultValue: Float?,
        extInfo: ExtInfoEndFn? = null,
        callback: ((Float?) -> Unit)
    ) {
        getValueAsync(
            key, spaceName, extInfo,
            {
                // As in getFloatValue, only Double and Float are accepted; other numbers give
                // defaultValue, which may be null.
                callback(it?.let { result ->
                    when (result) {
                        is Double -> result.toFloat()
                        else -> result as? Float
                    }
                } ?: defaultValue)
            }
        )
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param defaultValue 要返回的默认值。
     */
    @JvmOverloads
    fun getDoubleValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        defaultValue: Double,
        extInfo: ExtInfoEndFn? = null
    ): Double {
        val result = getValue(key, spaceName, extInfo)
        // Only Float is converted; a stored Int or Long fails the Double cast and returns
        // defaultValue rather than its numeric value.
        return when (result) {
            is Float -> result.toDouble()
            else -> (result as? Double) ?: defaultValue
        }
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param defaultValue 要返回的默认值。
     */
    @JvmOverloads
    fun getDoubleValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        defaultValue: Double?,
        extInfo: ExtInfoEndFn? = null,
        callback: ((Double?) -> Unit)
    ) {
        getValueAsync(
            key, spaceName, extInfo,
            {
                // Float is widened to Double, other types give defaultValue, which may be null.
                callback(it?.let { result ->
                    when (result) {
                        is Float -> result.toDouble()
                        else -> result as? Double
                    }
                } ?: defaultValue)
            }
        )
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param defaultValue 要返回的默认值。
     */
    @JvmOverloads
    fun getStringValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        defaultValue: String?,
        extInfo: ExtInfoEndFn? = null
    ): String? {
        // A stored non-String value, such as an Int, returns defaultValue instead of its text
        // form.
        return getValue(key, spaceName, extInfo) as? String ?: defaultValue
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param defaultValue 要返回的默认值。
     */
    @JvmOverloads
    fun getStringValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        defaultValue: String?,
        extInfo: ExtInfoEndFn? = null,
        callback: ((String?) -> Unit)
    ) {
        getValueAsync(key, spaceName, extInfo,
            {
                // A non-String or missing value gives defaultValue, which may be null.
                callback(it?.let { result -> result as? String } ?: defaultValue)
            })
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param typeOfT value的统一类型。Type typeToken = new TypeToken<T>() {}.getType();
     * @param defaultValue 要返回的默认值。Gson解析之后生成的对象
     */
    @JvmOverloads
    fun <T : Any?> getObjectValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        typeOfT: Type,
        defaultValue: T? = null,
        extInfo: ExtInfoEndFn? = null
    ): T? {
        // A stored value that is missing or not a String passes null to Gson, which yields null,
        // so defaultValue is returned; a stored String that is not valid JSON for typeOfT makes
        // fromJson throw instead of falling back.
        return gson.fromJson(getValue(key, spaceName, extInfo) as? String, typeOfT) ?: defaultValue
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param defaultValue 要返回的默认值。Gson解析之后生成的对象
     * @param typeOfT value的统一类型。Type typeToken = new TypeToken<T>() {}.getType();
     */
    @JvmOverloads
    fun <T : Any> getObjectValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        defaultValue: T? = null,
        extInfo: ExtInfoEndFn? = null,
        typeOfT: Type,
        callback: ((T?) -> Unit)
    ) {
        getValueAsync(key, spaceName, extInfo,
            {
                // The raw value is cast to String before parsing, so a stored number or boolean is
                // treated as absent and the callback receives defaultValue.
                callback(
                    gson.fromJson(
                        it as? String,
                        typeOfT
                    ) ?: defaultValue
                )
            })
    }

    /**
     * 缓存初始化
     * @param context 上上下文对象
     * @param cacheConfig 缓存的配置项
     */
    fun init(context: Context, cacheConfig: HelloCacheConfig) {
        // The flag is set only after CacheManager.init returns, so if init throws, later calls
        // still fail checkInit instead of using a half-set manager.
        CacheManager.init(context, cacheConfig)
        // This flag is a plain field with no synchronization; init should run before other threads
        // call into the cache.
        initialized = true
    }

    /**
     * 存入SharedPreferences支持的基本类型
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。类型要与SharedPreferences支持的是一样的。
     */
    fun setValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: Any?,
        extInfo: ExtInfoEndFn? = null
    ): Boolean {
        checkInit()
        return CacheManager.setValue(key, spaceName, value, extInfo)
    }

    /**
     * 根据Key拿到缓存的数据
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     */
    fun getValue(key: String, spaceName: HelloCacheDataSpace, extInfo: ExtInfoEndFn? = null): Any? {
        checkInit()
        // All typed getters read through this call, so each one needs init to have run first.
        return CacheManager.getValue(key, spaceName, extInfo)
    }
    
    /**
     * Asynchronous read of the raw stored value; the typed async getters convert the result inside
     * their callbacks.
     */
    fun getValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        extInfo: ExtInfoEndFn? = null,
        callback: ((Any?) -> Unit)? = null
    ) {
        checkInit()
        CacheManager.getValueAsync(key, spaceName, extInfo, callback)
    }

    /**
     * 存入SharedPreferences支持的基本类型
     * @param key 唯一值（参见[HelloCacheExtInfo.key]）
     * @param spaceName 缓存时会影响Key的值。[HelloCacheDataSpace]
     * @param value 缓存数据。类型要与SharedPreferences支持的是一样的。
     */
    fun setValueAsync(
        key: String,
        spaceName: HelloCacheDataSpace,
        value: Any?,
        extInfo: ExtInfoEndFn? = null,
        callback: ((Boolean) -> Unit)? = null
    ) {
        checkInit()
        CacheManager.setValueAsync(key, spaceName, value, extInfo, callback)
    }
    
    private fun checkInit() {
        // Every public read, write and removal passes through this check, so using the cache
        // before init throws instead of reaching an unset CacheManager.
        if (!initialized) throw Exception("HelloCache must call init method first")
    }
}
