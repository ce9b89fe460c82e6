/*
 * Wraps one Sensor and remembers the listener registered for it with the SensorManager, so callers
 * can check isRegistered before registering again.
 */
package com.cytavel.ads.widget.splash.sensor

import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class SensorRegistration(
  private val sensorManager: SensorManager,
  val sensor: Sensor,
) {

  /** 传感器类型 */
  val sensorType: Int
    get() = sensor.type

  /** 注册的事件处理者 */
  private var listener: SensorEventListener? = null

  val isRegistered: Boolean
    get() = listener != null

  fun register(listener: SensorEventListener) {
    try {
      sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
      // Recorded only when registerListener does not throw, so a failed attempt leaves
      // isRegistered false.
      this.listener = listener
    } catch (_: Throwable) {
      // ignore
    }
  }

  fun unregister() {
    try {
      sensorManager.unregisterListener(listener)
    } catch (_: Throwable) {
      // ignore
    }
    // Cleared even when unregistering throws.
    listener = null
  }
}
