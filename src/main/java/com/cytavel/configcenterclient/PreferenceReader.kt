/*
 * Declares read access to key-value preferences: presence checks, typed getters that take a
 * default, and a map getter.
 */
package com.cytavel.configcenterclient

interface PreferenceReader {

    fun isEmpty(): Boolean

    fun contains(key: String): Boolean

    fun getBoolean(key: String, defaultValue: Boolean?): Boolean?

    fun getNumber(key: String, defaultValue: Number?): Number?

    fun getString(key: String, defaultValue: String?): String?

    fun getMap(key: String): MutableMap<String, String>

}
