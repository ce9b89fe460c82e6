/*
 * Reports a mock environment when core framework objects in the process have been replaced,
 * reading private ActivityThread state by reflection. One check compares the class of the static
 * sPackageManager with the stock binder proxy class. The other compares the class returned by
 * getInstrumentation with android.app.Instrumentation. Any reflection failure or null object is
 * logged and counts as no mock.
 */
package com.cytavel.devicefingerprint.fingerprint.anti.mocklocation

import android.util.Log
import java.lang.reflect.Field
import java.lang.reflect.Method

object MockEnvironmentDetector {
    private const val TAG = "mocklocationxxx"

    @Volatile
    private var cachedResult: Boolean? = false

    fun isMockEnvironment(): Boolean {
        // The || short-circuits, so the instrumentation check runs only when the package manager
        // check returns false.
        cachedResult = checkPackageManagerProxy() || checkInstrumentation()
        return cachedResult as Boolean
    }

    private fun checkPackageManagerProxy(): Boolean {
        try {
            val atClass = Class.forName("android.app.ActivityThread")
            val sPackageManager: Field = atClass.getDeclaredField("sPackageManager")
            sPackageManager.setAccessible(true)
            val objPackageManager = sPackageManager.get(null)
            if (objPackageManager != null) {
                val objPackageManagerClass: Class<*> = objPackageManager.javaClass
                val className = objPackageManagerClass.name
                // Exact name comparison, so any other class, including a subclass or a dynamic
                // proxy of the interface, yields true.
                return className != "android.content.pm.IPackageManager\$Stub\$Proxy"
            } else {
                Log.e(TAG, "check_pms: sPackageManager is null")
            }

        } catch (e: Exception) {
            Log.e(TAG, "check_pms failed: " + e.message)
        }

        return false
    }

    private fun checkInstrumentation(): Boolean {
        try {
            val atClass = Class.forName("android.app.ActivityThread")
            val sCurrentActivityThread: Field = atClass.getDeclaredField("sCurrentActivityThread")
            sCurrentActivityThread.setAccessible(true)
            // sCurrentActivityThread is static, so get(null) reads it without an instance.
            val objSCurrentActivityThread = sCurrentActivityThread.get(null)
            if (objSCurrentActivityThread != null) {
                val getInstrumentation: Method = atClass.getDeclaredMethod("getInstrumentation")
                getInstrumentation.setAccessible(true)
                val objInstrumentation = getInstrumentation.invoke(objSCurrentActivityThread)
                if (objInstrumentation != null) {
                    val objInstrumentationClass: Class<*> = objInstrumentation.javaClass
                    val className = objInstrumentationClass.name
                    // Exact name comparison again: a subclass of Instrumentation is reported as a
                    // mock environment.
                    return className != "android.app.Instrumentation"
                } else {
                    Log.e(TAG, "check_mInstrumentation: objInstrumentation is null")
                }
            } else {
                Log.e(TAG, "check_mInstrumentation: sCurrentActivityThread is null")
            }

        } catch (e: Exception) {
            Log.e(TAG, "check_mInstrumentation failed: " + e.message)
        }

        return false
    }
}
