/*
 * Adds SharedPreferences helpers that store doubles as raw long bits, so they round-trip exactly,
 * and that store objects as JSON. It also adds a ConfigDao key check and PreferenceReader readers
 * that parse stored JSON through ConfigCenterManager.fallback.
 */
package com.cytavel.configcenterclient

import android.content.SharedPreferences
import com.google.gson.Gson
import com.cytavel.configcenterclient.repository.db.ConfigDao

/**
 * put  Double
 */
fun SharedPreferences.Editor.putDouble(
    key: String,
    value: Double
): SharedPreferences.Editor = this.putLong(key, java.lang.Double.doubleToRawLongBits(value))

//获取double类型的数据   key
fun SharedPreferences.getDouble(
    key: String,
    defaultValue: Double
): Double = java.lang.Double.longBitsToDouble(this.getLong(key, java.lang.Double.doubleToRawLongBits(defaultValue)))

/**
 * 以json形式保存任意Object对象。
 */
fun SharedPreferences.Editor.putObject(
    key: String,
    any: Any
): SharedPreferences.Editor = this.putString(key, Gson().toJson(any))



/**
 * 查询 模块是否已经包含键
 */
fun ConfigDao.hasModuleKey(
    moduleCode: String,
    keyCode: String
): Boolean = getConfigText(moduleCode, keyCode) != null


fun <T> PreferenceReader.getObject(
    key: String,
    clazz: Class<T>
): T? {
    // Returns null when getString yields null for the key; otherwise the JSON is parsed into
    // clazz.
    val json = getString(key, null) ?: return null
    return ConfigCenterManager.fallback.fromJson<T>(json, clazz)
}

fun <T> PreferenceReader.getList(
    key: String,
    clazz: Class<T>
): List<T>? {
    // Same null rule as getObject; the stored string must be a JSON array.
    val json = getString(key, null) ?: return null
    return ConfigCenterManager.fallback.fromJsonList<T>(json, clazz)
}
