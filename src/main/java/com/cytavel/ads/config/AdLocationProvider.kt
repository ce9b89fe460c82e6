/*
 * Supplies the city, ad code, coordinates and extra parameters that RetrofitAdConfig reads when
 * building geo info.
 */
package com.cytavel.ads.config

interface AdLocationProvider {

    fun getCity(): String?

    fun getAdCode(): String?

    fun getLongitude(): Double

    fun getLatitude(): Double

    fun getExtraParams(): Map<String, String>?
}
