/*
 * Callback pair receiving string result maps when collection starts and stops.
 */
package com.cytavel.devicefingerprint.fingerprint.anti.d

internal interface LocationCallback {
    fun onCollectStart(result: HashMap<String, String>)
    fun onCollectStop(result: HashMap<String, String>)
}
