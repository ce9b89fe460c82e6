/*
 * Contract for sample consumers: returning true from handleSample triggers onTriggered.
 */
package com.cytavel.ads.widget.splash.sensor

interface SensorHandler {

  fun handleSample(acceleration: Float, pitch: Float, roll: Float, time: Long): Boolean

  fun onTriggered()
}
