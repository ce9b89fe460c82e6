/*
 * Process-wide singleton wrapping one Gson instance. toJson serializes any value with Gson
 * defaults and gives "null" for null.
 */
package com.cytavel.networking.util

import com.google.gson.Gson

class JsonConverter private constructor() {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    companion object {
        private val instance = JsonConverter()

        @JvmStatic
        fun getInstance(): JsonConverter = instance
    }
}
