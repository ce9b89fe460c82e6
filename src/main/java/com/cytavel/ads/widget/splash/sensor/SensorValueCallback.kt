/*
 * Callback interface that delivers a single integer through onValue.
 */
package com.cytavel.ads.widget.splash.sensor

interface SensorValueCallback {
  fun onValue(value: Int)
}
