/*
 * Callback with no arguments or result, visible only within this module.
 */
package com.cytavel.rm.lite.ble.callback

/**
 * 无参回调
 */
internal interface CompletionCallback {
    fun execute()
}
