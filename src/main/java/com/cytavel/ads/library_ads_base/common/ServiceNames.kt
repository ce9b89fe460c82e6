/*
 * Keeps the request service's name in one shared constant instead of repeated literals.
 */
package com.cytavel.ads.library_ads_base.common

object ServiceNames {
    const val REQUEST_SERVICE_NAME = "adsRequestService"
}
