/*
 * Converts between JSON strings and objects of a given class, and lists of that class, for
 * implementations to supply.
 */
package com.cytavel.configcenterclient

import java.util.ArrayList

/**
 * json序列化和反序列化操作。包括对象和JsonArray的序列化和反序列化。
 */
interface JsonParser {

    fun <T> fromJsonList(json: String, clazz: Class<T>): ArrayList<T>

    fun <T> fromJson(json: String, clazz: Class<T>): T

    fun toJson(src: Any): String

}
