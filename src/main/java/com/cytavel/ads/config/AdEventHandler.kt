/*
 * Pairs a readiness check with registration of an AdEventCallback.
 */
package com.cytavel.ads.config

interface AdEventHandler {

    fun isReady(): Boolean

    fun setCallback(callback: AdEventCallback)
}
