/*
 * Process-wide entry point that connects SensorHandler objects to the device sensors through one
 * shared HBSensorEventSource. registerHandler adds the handler and registers the event source on
 * whichever accelerometer, gravity and magnetic sensors exist. It also posts adding that source as
 * a process lifecycle observer on the main thread. SensorRegistration wrappers are cached per
 * sensor type, so each sensor is registered only once. unregisterHandler removes a handler and,
 * when none remain, unregisterAll detaches everything and empties the cache.
 */
package com.cytavel.ads.widget.splash.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.lifecycle.ProcessLifecycleOwner
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.toLog
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.SafeRunnable
import java.util.concurrent.ConcurrentHashMap

object SensorRegistry {

  /** 传感器管理者 */
  private var sensorManager: SensorManager? = null

  /** 传感器事件源 */
  private val eventSource = HBSensorEventSource()

  /** 传感器缓存 */
  private val sensorCache by lazy { ConcurrentHashMap<Int, SensorRegistration>() }

  private const val TYPE_ACCELEROMETER = Sensor.TYPE_ACCELEROMETER
  private const val TYPE_MAGNETIC = Sensor.TYPE_MAGNETIC_FIELD
  private const val TYPE_GRAVITY = Sensor.TYPE_GRAVITY

  private fun scheduleRegister() {
    AdsManager.postRunOnMainThread(SafeRunnable(::registerLifecycleObserver))
  }

  private fun registerLifecycleObserver() {
    val lifecycle = ProcessLifecycleOwner.get().lifecycle
    lifecycle.addObserver(eventSource)
  }

  private fun scheduleUnregister() {
    AdsManager.postRunOnMainThread(SafeRunnable(::unregisterLifecycleObserver))
  }

  private fun unregisterLifecycleObserver() {
    val lifecycle = ProcessLifecycleOwner.get().lifecycle
    lifecycle.removeObserver(eventSource)
  }

  private fun obtainSensorManager(context: Context): SensorManager? {
    // Reuses the cached manager and otherwise asks the application context rather than the
    // caller's; a failed or null lookup stores null and is retried on the next call.
    val ret = try {
      (sensorManager ?: context.applicationContext.getSystemService(Context.SENSOR_SERVICE))
        as? SensorManager
    } catch (ex: Throwable) {
      null
    }
    sensorManager = ret
    return ret
  }

  /**
   * Besides answering, this creates and caches wrappers for both sensor types.
   */
  fun hasMotionSensors(context: Context): Boolean {
    return getSensorWrapper(context, TYPE_ACCELEROMETER) != null &&
        getSensorWrapper(context, TYPE_GRAVITY) != null
  }

  fun hasMagneticSensor(context: Context): Boolean {
    return getSensorWrapper(context, TYPE_MAGNETIC) != null
  }

  private fun getSensorWrapper(context: Context, type: Int): SensorRegistration? {
    val sensorManager = obtainSensorManager(context) ?: return null
    return createSensorWrapper(sensorManager, type)
  }

  private fun createSensorWrapper(manager: SensorManager, type: Int): SensorRegistration? {
    // A cached wrapper is returned first; a missing sensor is logged and not cached, so it is
    // looked up again on the next call.
    val prev = sensorCache[type]
    if (prev != null) return prev
    try {
      val sensor = manager.getDefaultSensor(type)
      if (sensor == null) {
        AdLog.error(type.toString())
        return null
      }
      return SensorRegistration(manager, sensor).also { sensorCache[type] = it }
    } catch (ex: Throwable) {
      AdLog.error("$type $ex")
      return null
    }
  }

  private fun registerListeners(context: Context) {
    val accelerometer = getSensorWrapper(context ,TYPE_ACCELEROMETER)
    // The isRegistered check keeps repeated registerHandler calls from registering the listener
    // twice on the same sensor.
    if (accelerometer != null && !accelerometer.isRegistered) {
      accelerometer.register(eventSource)
    }
    val gravity = getSensorWrapper(context, TYPE_GRAVITY)
    if (gravity != null && !gravity.isRegistered) {
      gravity.register(eventSource)
    }
    val magnetic = getSensorWrapper(context, TYPE_MAGNETIC)
    if (magnetic != null && !magnetic.isRegistered) {
      magnetic.register(eventSource)
    }
    // Posted on every registration because the lifecycle observer has to be added on the main
    // thread.
    scheduleRegister()
  }

  fun registerHandler(context: Context, handler: SensorHandler) {
    eventSource.addHandler(handler)
    registerListeners(context)
  }

  fun unregisterHandler(handler: SensorHandler) {
    val es = eventSource
    es.removeHandler(handler)
    if (!es.hasHandlers()) {
      // 直接销毁
      unregisterAll()
    }
  }

  fun unregisterAll() {
    try {
      // The observer removal is posted, so it runs after this method returns.
      scheduleUnregister()
      val es = eventSource
      es.clearHandlers()
      sensorManager?.unregisterListener(es)
      // Clearing the cache is needed because the old wrappers would still report isRegistered
      // after the blanket unregisterListener call, and the next registerHandler would then skip
      // registering the sensors.
      sensorCache.clear()
    } catch (ex: Throwable) {
      ex.toLog()
    }
  }
}
