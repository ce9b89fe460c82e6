package com.cytavel.rm.lite.ble.connector

/**
 * 设置MTU的结果
 */
data class LiteBleMtuResult @JvmOverloads constructor(
        val isSuccess: Boolean,
        var mtuValue: Int? = null
)
