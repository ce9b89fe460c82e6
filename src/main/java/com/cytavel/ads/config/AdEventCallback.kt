/*
 * Callback with no arguments that reports whether an ad event succeeded or failed.
 */
package com.cytavel.ads.config

interface AdEventCallback {

    fun onSuccess()

    fun onFailure()
}
