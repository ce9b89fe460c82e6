/*
 * Tracks whether the app has location updates, alarms and wake locks active. It does this by
 * passing each system service, its mService field name and a listener to ProxyHook, and the
 * listener sees the method calls made through that service. Each hook method pairs a start method
 * name with a stop method name and flips one public flag. The optional callback runs only when
 * that flag actually changes. Hook exceptions are stored under hook_forbid in sp, while exceptions
 * from installing a hook are printed and swallowed. getNetFlow stands apart and never returns a
 * negative value.
 */
package com.cytavel.apm.matrix.battery

import android.content.Context
import java.lang.reflect.Method

class BatteryApplyClient(var context: Context) {
    /**
     * Set only by hookWakeLock's listener, and true between an observed acquireWakeLock and the
     * next releaseWakeLock.
     */
    var wakelockStatus = false
    var alarmSetStatus = false
    var locationWorking = false
    /**
     * Created on first use, which happens only when a hook listener reports an exception.
     */
    private val sp by lazy { SpHandler(context) }

    fun getNetFlow(): Long {
        // Delegates to the getNetFlow overload that takes a Context and clamps its result, so -1
        // comes back as 0.
        return getNetFlow(context.applicationContext).let { if (it > 0) it else 0 }
    }

    // Proxies the service's mService binder and reports when location updates start or stop.
    fun hookLocationManager(callback: ((Boolean) -> Unit)?) {
        try {
            val locationManager = context.applicationContext.getSystemService("location")
            ProxyHook.hook(
                locationManager,
                "mService",
                object : ProxyHook.MethodCalledListener {
                    override fun hookException(e: Exception) {
                        // Stores true under hook_forbid in sp when the hook reports an exception.
                        sp.put("hook_forbid", true)
                    }

                    override fun handleMethod(proxy: Any?, method: Method?, args: Array<Any>?): Boolean {
                        // A null method gives an empty name, which is ignored.
                        val methodName = method?.name ?: ""
                        if (methodName.isEmpty()) {
                            return false
                        }
                        if (methodName == "requestLocationUpdates") {
                            // Only the first request after a stop fires the callback: request,
                            // request, removeUpdates gives true then false, not true twice.
                            if (!locationWorking) {
                                locationWorking = true
                                callback?.invoke(true)
                            }
                        } else if (methodName == "removeUpdates") {
                            if (locationWorking) {
                                locationWorking = false
                                callback?.invoke(false)
                            }
                        }
                        return false
                    }
                }
            )
        } catch (t: Exception) {
            t.printStackTrace()
        }

    }

    fun hookAlarmManager(callback: ((Boolean) -> Unit)?) {
        try {
            val locationManager = context.applicationContext.getSystemService("alarm")
            ProxyHook.hook(
                locationManager,
                "mService",
                object : ProxyHook.MethodCalledListener {
                    override fun hookException(e: Exception) {
                        sp.put("hook_forbid", true)
                    }

                    override fun handleMethod(proxy: Any?, method: Method?, args: Array<Any>?): Boolean {
                        val methodName = method?.name ?: ""
                        if (methodName.isEmpty()) {
                            return false
                        }
                        // Only methods named exactly set and remove change alarmSetStatus, and
                        // every other call leaves the flag alone.
                        if (methodName == "set") {
                            if (!alarmSetStatus) {
                                alarmSetStatus = true
                                callback?.invoke(true)
                            }
                        } else if (methodName == "remove") {
                            // A remove with no earlier observed set leaves the flag false and
                            // fires nothing.
                            if (alarmSetStatus) {
                                alarmSetStatus = false
                                callback?.invoke(false)
                            }
                        }
                        return false
                    }
                }
            )
        } catch (t: Exception) {
            t.printStackTrace()
        }
    }

    fun hookWakeLock(callback: ((Boolean) -> Unit)?) {
        try {
            val locationManager = context.applicationContext.getSystemService("power")
            ProxyHook.hook(
                locationManager,
                "mService",
                object : ProxyHook.MethodCalledListener {
                    override fun hookException(e: Exception) {
                        sp.put("hook_forbid", true)
                    }

                    override fun handleMethod(proxy: Any?, method: Method?, args: Array<Any>?): Boolean {
                        val methodName = method?.name ?: ""
                        if (methodName.isEmpty()) {
                            return false
                        }
                        // One flag covers every wake lock, so acquire, acquire, release yields
                        // true then false even if the second lock is still held.
                        if (methodName == "acquireWakeLock") {
                            if (!wakelockStatus) {
                                wakelockStatus = true
                                callback?.invoke(true)
                            }
                        } else if (methodName == "releaseWakeLock") {
                            if (wakelockStatus) {
                                wakelockStatus = false
                                callback?.invoke(false)
                            }
                        }
                        return false
                    }
                }
            )
        } catch (t: Exception) {
            t.printStackTrace()
        }
    }
}
