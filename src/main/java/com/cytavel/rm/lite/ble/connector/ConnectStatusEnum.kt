/*
 * Possible BLE GATT connection outcomes, carried as the status of LiteBleConnectResult.
 */
package com.cytavel.rm.lite.ble.connector

/**
 * BLE gatt连接结果：成功，失败，重试，超时
 */
enum class ConnectStatusEnum {
    SUCCESS,
    FAILED,
    RETRY,
    TIMEOUT
}
