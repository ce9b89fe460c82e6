/*
 * A process-wide singleton built on the application context, so holding it keeps no Activity
 * alive. checkMockLocation reports through the callback twice. The first report comes at once with
 * the environment verdict as a string. The second comes later, when LocationChecker answers
 * through its success or failure path. Both reports are maps from string to string.
 */
package com.cytavel.devicefingerprint.fingerprint.anti

import android.content.Context
import com.cytavel.devicefingerprint.fingerprint.anti.c.StatusCodes
import com.cytavel.devicefingerprint.fingerprint.anti.d.LocationCallback
import com.cytavel.devicefingerprint.fingerprint.anti.mocklocation.LocationChecker
import com.cytavel.devicefingerprint.fingerprint.anti.mocklocation.MockEnvironmentDetector

/**
 * Runs one mock-location check: onCollectStart gets the environment check at once, onCollectStop the code of the
 * first location fix (109 mock provider, 111 speed jump, 110 normal) or of the failure (107 permission denied).
 */
internal class AntiCheckMockManager private constructor(private val context: Context) {

    fun checkMockLocation(context: Context, callback: LocationCallback) {
        callback.onCollectStart(hashMapOf("mockEnvironment" to MockEnvironmentDetector.isMockEnvironment().toString()))
        // The checker is built from the stored application context, while checkLocation gets the
        // caller's context. initLocationManager is called before every check.
        val checker = LocationChecker.getInstance(this.context)
        checker.initLocationManager()
        // Every success code other than CODE_110 is labelled "mock", and failures pass the
        // checker's own message through. Example: code 109 gives {code="109", message="mock"}, and
        // code 110 gives message "normal".
        checker.checkLocation(context, { code ->
            callback.onCollectStop(result(code, if (code == StatusCodes.CODE_110) "normal" else "mock"))
        }, { code, message ->
            callback.onCollectStop(result(code, message))
        })
    }

    private fun result(code: Int, message: String) = hashMapOf("code" to code.toString(), "message" to message)

    companion object {
        @Volatile
        private var instance: AntiCheckMockManager? = null

        @JvmStatic
        fun getInstance(context: Context): AntiCheckMockManager =
            instance ?: synchronized(this) {
                instance ?: AntiCheckMockManager(context.applicationContext).also { instance = it }
            }
    }
}
