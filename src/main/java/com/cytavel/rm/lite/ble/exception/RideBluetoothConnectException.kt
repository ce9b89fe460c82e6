/*
 * Unchecked exception carrying an optional message, which defaults to null.
 */
package com.cytavel.rm.lite.ble.exception

internal class RideBluetoothConnectException(msg: String? = null) : RuntimeException(msg)
