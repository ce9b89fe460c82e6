/*
 * Pairs a status code and message with optional data; isSuccess needs code 0 and non-null data.
 */
package com.cytavel.ads.widget.splash.hotsplash.loader

open class LoadResult<DATA>(val code: Int, val msg: String) {
    var data: DATA? = null
    var ready: Boolean = false
    fun isSuccess(): Boolean {
        return code == 0 && data != null
    }
}
