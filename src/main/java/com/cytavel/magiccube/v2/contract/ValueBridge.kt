/*
 * Typed reads of values by key, plus calling a named method with optional arguments.
 */
package com.cytavel.magiccube.v2.contract

import java.util.HashMap

interface ValueBridge {
    fun getString(key: String): String?
    fun callMethod(methodName: String, args: List<Any?>?): Unit
    fun getFloat(key: String): Float?
    fun getInt(key: String): Int
    fun getHashMap(key: String): HashMap<*, *>?
    fun getMap(key: String): Map<*, *>?
}
