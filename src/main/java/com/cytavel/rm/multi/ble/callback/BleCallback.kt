/*
 * Callback interface whose single method, onResult, takes nothing and returns nothing.
 */
package com.cytavel.rm.multi.ble.callback

interface BleCallback {
    fun onResult()
}
