/*
 * Config built around a caller-supplied Retrofit that stores the location provider and the jump,
 * tracking and open listeners it is given. The HTTP client is created lazily and cached in the
 * inherited httpClient field, which buildClient and getOrCreateHttpClient share. Geo info and
 * extra parameters are read from the location provider on each call.
 */
package com.cytavel.ads.config

import com.cytavel.ads.base.http.BaseOkHttpClient
import com.cytavel.ads.base.http.request.info.GeoInfo
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RetrofitAdConfig(private val retrofit: Retrofit) : BaseAdConfig() {

    /**
     * Stays null until setLocationProvider is called; getGeoInfo and getExtraParams read it on
     * every call.
     */
    private var locationProvider: AdLocationProvider? = null

    private var jumpListener: AdJumpListener? = null

    private var trackingListener: AdTrackingListener? = null

    private var openListener: AdOpenListener? = null


    override fun getRetrofit(): Retrofit {
        return retrofit
    }

    /**
     * Only the first creation takes effect: once httpClient is set, later calls return it and
     * ignore their interceptors.
     */
    override fun buildClient(vararg interceptors: Interceptor): OkHttpClient {
        if (httpClient == null) {
            httpClient = BaseOkHttpClient.createClient(*interceptors)
        }
        return httpClient!!
    }

    /**
     * Creates a client without interceptors when none is cached, so calling this before
     * buildClient fixes that client for both methods.
     */
    fun getOrCreateHttpClient(): OkHttpClient {
        if (httpClient == null) {
            httpClient = BaseOkHttpClient.createClient()
        }
        return httpClient!!
    }

    override fun setLocationProvider(locationImpl: AdLocationProvider) {
        this.locationProvider = locationImpl
    }

    /**
     * Builds a fresh GeoInfo on each call. The provider's coordinate getters return non-null
     * Doubles, so the 0.0 fallbacks apply only when no provider is set. For example, with no
     * provider, ad and city are null and lat and lon are 0.0; with a provider reporting latitude
     * 31.2, lat is 31.2.
     */
    override fun getGeoInfo(): GeoInfo {
        return GeoInfo().apply {
            this.ad = locationProvider?.getAdCode()
            this.city = locationProvider?.getCity()
            this.lat = locationProvider?.getLatitude() ?: 0.0
            this.lon = locationProvider?.getLongitude() ?: 0.0
        }
    }

    /**
     * Returns null when no location provider has been set.
     */
    override fun getExtraParams(): Map<String, String>? {
        return locationProvider?.getExtraParams()
    }

    override fun setJumpListener(listener: AdJumpListener) {
        this.jumpListener = listener
    }

    override fun getJumpListener(): AdJumpListener? {
        return jumpListener
    }

    override fun setTrackingListener(ubtReportImpl: AdTrackingListener) {
        this.trackingListener = ubtReportImpl
    }

    override fun getTrackingListener(): AdTrackingListener? {
        return trackingListener
    }

    override fun setOpenListener(handler: AdOpenListener) {
        this.openListener = handler
    }

    override fun getOpenListener(): AdOpenListener? {
        return openListener
    }
}
