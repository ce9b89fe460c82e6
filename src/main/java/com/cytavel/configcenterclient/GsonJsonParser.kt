/*
 * Adapts one Gson instance to the JsonParser interface for reading objects and lists and writing
 * JSON.
 */
package com.cytavel.configcenterclient

import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class GsonJsonParser : JsonParser {

    val gson = Gson()

    override fun <T> fromJsonList(json: String, classOfT: Class<T>): ArrayList<T> {
        val list = ArrayList<T>()
        // For a primitive class such as int, each array element is read as a JsonPrimitive;
        // otherwise each element is read as a JsonObject. Example: "[1,2]" with Int's primitive
        // class yields [1, 2].
        if (classOfT.isPrimitive) {
            val type = object : TypeToken<ArrayList<JsonPrimitive>>() {

            }.type
            val items: ArrayList<JsonPrimitive> = gson.fromJson(json, type)
            for (item in items) {
                val t: T = gson.fromJson(item, classOfT)
                list.add(t)
            }
        } else {
            val type = object : TypeToken<ArrayList<JsonObject>>() {

            }.type
            val items: ArrayList<JsonObject> = gson.fromJson(json, type)
            for (item in items) {
                val t: T = gson.fromJson(item, classOfT)
                list.add(t)
            }
        }
        return list
    }

    override fun <T> fromJson(json: String, classOfT: Class<T>): T = gson.fromJson(json, classOfT)

    override fun toJson(src: Any): String = gson.toJson(src)


}
