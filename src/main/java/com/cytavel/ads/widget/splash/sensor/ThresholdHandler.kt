/*
 * Reports a hit once the acceleration magnitude has stayed at or above a configured threshold for
 * a configured duration, measured with the sample timestamps; subclasses can override onTriggered.
 */
package com.cytavel.ads.widget.splash.sensor

import com.cytavel.ads.ext.ExtConfigHolder

open class ThresholdHandler : SensorHandler {

  private var thresholdStartTime = 0L
  private var aboveThreshold = false

  private var hitCount = 0

  fun reset() {
    hitCount = 0
  }

  private fun checkThreshold(acceleration: Float, time: Long): Boolean {
    val checkValue = ExtConfigHolder.accelerationThreshold()
    if (acceleration >= checkValue) {
      if (!aboveThreshold) {
        thresholdStartTime = time
        aboveThreshold = true
      }
      // Example: if the threshold is reached at samples taken at 1000, 1100 and 1300 ms with a
      // duration of 300, the third sample returns true; any sample below the threshold restarts
      // the timing.
      if (time - thresholdStartTime >= ExtConfigHolder.triggerDuration()) {
        return true
      }
    } else {
      aboveThreshold = false
    }
    return false
  }

  /**
   * 阈值
   */
  override fun handleSample(acceleration: Float, pitch: Float, roll: Float, time: Long): Boolean {
    return checkThreshold(acceleration, time)
  }

  override fun onTriggered() = Unit
}
