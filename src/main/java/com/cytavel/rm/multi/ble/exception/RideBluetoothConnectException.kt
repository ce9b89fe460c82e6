package com.cytavel.rm.multi.ble.exception

/**
 * 连接失败
 *
 * @param msg 错误消息
 */
class RideBluetoothConnectException(msg: String? = null) : java.lang.RuntimeException(msg)
