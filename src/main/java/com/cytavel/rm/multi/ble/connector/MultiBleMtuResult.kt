package com.cytavel.rm.multi.ble.connector

/**
 * @description 返回结果
 */
data class MultiBleMtuResult(
    val isSuccess: Boolean,
    var mtuValue: Int? = null) {
}
