/*
 * Callback with a per-tick Long value and a separate completion notification.
 */
package com.cytavel.helloscan

interface ScanSpeedListener {
    fun onTick(times: Long)
    fun onFinish()
}
