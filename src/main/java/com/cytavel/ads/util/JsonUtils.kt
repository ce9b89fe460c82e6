/*
 * Wraps one shared Gson, which has a fixed date pattern, to convert between JSON text, org.json
 * objects and Java objects. It also has a streaming reader that builds a JSONObject from a Gson
 * JsonReader. Most methods let Gson exceptions pass through to the caller. Only fromJsonSafe and
 * toJsonSafe catch them and return null.
 */
package com.cytavel.ads.util

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.cytavel.ads.ext.AdLog
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject

/**
 * 基于Gson的JSON工具
 */
object JsonUtils {

    /**
     * The date pattern applies to Date fields both when reading and when writing.
     */
    private val GSON = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create()

    fun <T> fromJsonObject(jsonObj: JSONObject, c: Class<T>?): T? {
        // The conversion goes through text: the JSONObject is printed and then parsed again.
        return fromJson(jsonObj.toString(), c)
    }

    fun <T> fromJsonSafe(jsonString: String?, c: Class<T>?): T? {
        return try {
            // Gson returns null for a null string, and any parse error is logged and becomes null.
            GSON.fromJson(jsonString, c)
        } catch (e: Throwable) {
            AdLog.logError(e)
            null
        }
    }

    fun <T> fromJson(jsonString: String?, c: Class<T>?): T? {
        return GSON.fromJson(jsonString, c)
    }

    fun <T> fromJsonType(iString: String?, type: Type?): T? {
        return GSON.fromJson(iString, type)
    }

    fun parseMap(iString: String?): HashMap<String, Any>? {
        // Under Gson's default handling of Object, JSON numbers in the map become Double and
        // nested objects become maps.
        return GSON.fromJson<HashMap<String, Any>>(iString, object : TypeToken<HashMap<String, Any>>() {}.type)
    }

    fun toJson(obj: Any?): String {
        return GSON.toJson(obj)
    }

    fun toJsonSafe(obj: Any?): String? {
        // A null object gives null here, while toJson returns the JSON text "null" for it.
        if (obj == null) return null
        val r = runCatching {
            GSON.toJson(obj)
        }
        return r.getOrNull()
    }

    fun <T> toJsonType(obj: T?, type: Type?): String {
        return GSON.toJson(obj, type)
    }

    fun <T : Any> toList(jsonArray: JSONArray?): List<T?> {
        if (jsonArray == null) {
            return ArrayList<T?>()
        }
        // T is erased at runtime, so Gson builds each item from the JSON shape alone, with objects
        // as maps and numbers as Double.
        return GSON.fromJson<List<T?>>(jsonArray.toString(), object : TypeToken<List<T?>>() {}.type)
    }

    fun <T> parseList(jsonString: String?, c: Class<T>?): List<T> {
        // The text is first parsed to a JsonArray, and JSON null text gives null, which
        // listFromJsonArray turns into an empty list.
        return listFromJsonArray(fromJson(jsonString, JsonArray::class.java),c)
    }

    fun <T> listFromJsonArray(jsonArray: JsonArray?, c: Class<T>?): List<T> {
        if (jsonArray == null || jsonArray.toString() == "null") {
            return ArrayList()
        } else {
            val dataList = ArrayList<T>(jsonArray.size())
            var i = 0
            val size: Int = jsonArray.size()
            // The size check keeps the do-while from reading index 0 of an empty array.
            if (size > 0) {
                do {
                    val item = jsonArray[i]
                    // The Class is passed explicitly, so the items really are converted to that class.
                    val itemObj = GSON.fromJson(item, c)
                    dataList.add(itemObj)
                    ++i
                } while (i < size)
            }

            return dataList
        }
    }

    // 用JsonReader逐项读取一个对象，数组读成JSONArray
    fun readJsonObject(reader: JsonReader): JSONObject {
        // The reader must be at the start of an object, and the call reads through its closing
        // brace. Array values of fields are read item by item. readValue has no array case, so for
        // a field holding [[1],2] the array built here is [NULL, 2].
        reader.beginObject()
        val result = JSONObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val value = if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                val array = JSONArray()
                reader.beginArray()
                while (reader.hasNext()) {
                    array.put(readValue(reader))
                }
                reader.endArray()
                array
            } else {
                readValue(reader)
            }
            result.put(name, value)
        }
        reader.endObject()
        return result
    }

    fun mapToJson(map: Map<String, String>?): String{
        // A new Gson is built on each call, and with String keys the output is a plain JSON
        // object.
        return GsonBuilder()
            .enableComplexMapKeySerialization()
            .create().toJson(map)
    }

    private fun readValue(reader: JsonReader): Any? {
        return when (reader.peek()) {
            JsonToken.STRING -> reader.nextString()
            // Integer text becomes a Long, and other numbers are parsed as a double and cut to a
            // Long, so "2.9" gives 2 and "1e3" gives 1000.
            JsonToken.NUMBER -> reader.nextString().let { it.toLongOrNull() ?: it.toDouble().toLong() }
            JsonToken.BOOLEAN -> reader.nextBoolean()
            JsonToken.NULL -> {
                reader.nextNull()
                // JSONObject.NULL is used because putting a plain null into a JSONObject removes
                // the key.
                JSONObject.NULL
            }
            JsonToken.BEGIN_OBJECT -> readJsonObject(reader)
            else -> {
                reader.skipValue()
                JSONObject.NULL
            }
        }
    }

}
