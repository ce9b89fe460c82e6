/*
 * Connection outcomes, carried by MultiBleConnectResult together with an optional GATT.
 */
package com.cytavel.rm.multi.ble.connector

/**
 * 连接状态枚举
 */
enum class ConnectStatusEnum {
    SUCCESS, FAILED, RETRY, TIMEOUT
}
