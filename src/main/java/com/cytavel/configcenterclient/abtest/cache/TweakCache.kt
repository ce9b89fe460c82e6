/*
 * Holds one cached tweak result for a module and key pair, along with its md5.
 */
package com.cytavel.configcenterclient.abtest.cache

data class TweakCache(
    val moduleCode: String,
    val keyCode: String,
    var result: String,
    var md5: String
)
