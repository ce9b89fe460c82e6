/*
 * Turns raw accelerometer, gravity and magnetic-field readings into throttled motion samples and
 * passes them to registered SensorHandler objects. SensorRegistry registers one instance as the
 * listener for all three sensors and as a process lifecycle observer, so samples are processed
 * only while the app is started. Each accepted event stores its sensor's latest values. At most
 * one sample per 100 ms then computes pitch and roll from the rotation matrix and a gravity-free
 * acceleration magnitude. Handlers that report a hit are fired and then removed through
 * SensorRegistry, which tears everything down once the last handler is gone.
 */
package com.cytavel.ads.widget.splash.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.toLog
import com.cytavel.ads.util.AdsManager
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class HBSensorEventSource : SensorEventListener, LifecycleObserver {

  companion object Constants {
    /** 采样间隔(100ms) */
    private const val sampleIntervalMs = 100

    /** 噪声抑制阈值 */
    private const val noiseThreshold = 0.01F
  }

  private var lastSampleTime = 0L
  private var tiltActive = false
  private var tiltStartTime = 0L

  /**
   * Starts false, so every event is dropped until the lifecycle delivers ON_START.
   */
  private var inForeground = false

  /**
   * Reached from SensorRegistry calls as well as the sensor callback; every access, including the
   * dispatch loop, synchronizes on this list.
   */
  private val handlers by lazy { arrayListOf<SensorHandler>() }

  private val gravity = FloatArray(3)
  private val accelerometer = FloatArray(3)
  private val linearAcceleration = FloatArray(3)
  private val geomagnetic = FloatArray(3)
  private val orientation = FloatArray(3)

  private val rotationMatrix = FloatArray(9)
  private val inclinationMatrix = FloatArray(9)

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun onEnterForeground() {
    AdLog.debug("onEnterForeground", "HBAdsSensorEvent")
    inForeground = true
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun onEnterBackground() {
    AdLog.debug("onEnterBackground", "HBAdsSensorEvent")
    inForeground = false
  }

  /**
   * A handler that is already present is not added again, so it is sampled at most once per event.
   */
  fun addHandler(handler: SensorHandler) {
    synchronized(handlers) {
      if (!handlers.contains(handler)) {
        handlers += handler
      }
    }
  }

  fun removeHandler(handler: SensorHandler) {
    synchronized(handlers) {
      handlers -= handler
    }
  }

  fun hasHandlers(): Boolean {
    synchronized(handlers) {
      return handlers.isNotEmpty()
    }
  }

  fun clearHandlers() {
    synchronized(handlers) {
      handlers.clear()
    }
  }

  override fun onSensorChanged(event: SensorEvent?) {
    if (event == null) return
    if (!inForeground) {
      // 避免后台触发
      return
    }
    try {
      // Values are copied before the throttle check, so every event refreshes the latest reading
      // even when no sample is produced.
      when (event.sensor.type) {
        Sensor.TYPE_MAGNETIC_FIELD -> {
          System.arraycopy(event.values, 0, geomagnetic, 0, 3)
        }

        Sensor.TYPE_ACCELEROMETER -> {
          System.arraycopy(event.values, 0, accelerometer, 0, 3)
        }

        Sensor.TYPE_GRAVITY -> {
          System.arraycopy(event.values, 0, gravity, 0, 3)
        }
        else -> Unit
      }
      val now = System.currentTimeMillis()
      if (now - lastSampleTime < sampleIntervalMs) {
        return
      }
      lastSampleTime = now

      // Needs both accelerometer and magnetic readings; when no rotation matrix can be built the
      // sample is skipped, although lastSampleTime has already advanced.
      val success = SensorManager.getRotationMatrix(
        rotationMatrix, inclinationMatrix, accelerometer, geomagnetic
      )
      if (!success) {
        return
      }
      SensorManager.getOrientation(rotationMatrix, orientation)
      // Orientation indices 1 and 2 hold pitch and roll in radians; they are converted to degrees
      // for the handlers.
      val pitch = Math.toDegrees(orientation[1].toDouble()).toFloat()
      val roll = Math.toDegrees(orientation[2].toDouble()).toFloat()
      // 线性加速度（去重力影响）
      linearAcceleration[0] = accelerometer[0] - gravity[0]
      linearAcceleration[1] = accelerometer[1] - gravity[1]
      linearAcceleration[2] = accelerometer[2] - gravity[2]
      // 噪声抑制
      linearAcceleration[0] = if (abs(linearAcceleration[0]) < noiseThreshold) 0f else linearAcceleration[0]
      linearAcceleration[1] = if (abs(linearAcceleration[1]) < noiseThreshold) 0f else linearAcceleration[1]
      linearAcceleration[2] = if (abs(linearAcceleration[2]) < noiseThreshold) 0f else linearAcceleration[2]
      // 线加速度
      val acceleration = sqrt(
        (linearAcceleration[0].pow(2) +
            linearAcceleration[1].pow(2) +
            linearAcceleration[2].pow(2))
      )
      if (!AdsManager.adsConfig.isLogDisabled()) {
        AdLog.debug("onSensorChanged -> [pitch: $pitch, roll: $roll, acceleration: $acceleration", "HBAdsSensorEvent")
      }
      synchronized(handlers) {
        // Hits are collected first and fired after the loop because unregisterHandler removes from
        // handlers, which would otherwise change the list while it is being iterated.
        var actions: ArrayList<SensorHandler>? = null
        for (handler in handlers) {
          if (handler.handleSample(acceleration, pitch, roll, now)) {
            if (actions == null) {
              actions = arrayListOf()
            }
            actions.add(handler)
          }
        }
        // trigger action and callback
        if (actions != null) {
          for (handler in actions) {
            handler.onTriggered()
            // Removing the last handler makes SensorRegistry clear all handlers and unregister
            // this listener from every sensor.
            SensorRegistry.unregisterHandler(handler)
          }
        }
      }
    } catch (ex: Throwable) {
      // A failure in one event is logged and swallowed, so it does not propagate out of the sensor
      // callback.
      ex.toLog()
    }
  }

  override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

  private fun updateTiltState(pitch: Float, roll: Float, time: Long) {
    val isXTilt = pitch >= 15f
    val isYTilt = roll in 45f..90f
    var canReset = true
    if (isXTilt && isYTilt) {
      if (!tiltActive) {
        tiltStartTime = time
        tiltActive = true
      }
      if (time - tiltStartTime < 2L) {
        canReset = false
      }
    } else {
      tiltActive = false
      canReset = false
    }
    // 一段时间后复位
    if (isXTilt && isYTilt && canReset) {
      tiltActive = false
    }
  }
}
