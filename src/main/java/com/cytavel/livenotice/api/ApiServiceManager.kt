/*
 * Delegates to ServiceFactory.createService, so each call returns whatever that factory builds for
 * the given interface.
 */
package com.cytavel.livenotice.api

import com.cytavel.networking.http.core.ServiceFactory

/**
 * Hands out the live-notice module's Retrofit services, built on the app's networking config
 * (ServiceFactory).
 */
object ApiServiceManager {

    fun <T> obtainService(service: Class<T>): T = ServiceFactory.createService(service)
}
