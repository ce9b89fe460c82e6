/*
 * Config with no providers: every provider setter ignores its argument and every provider getter
 * returns null, so adTrackingListener is null as well. setOpenListener keeps the interface's empty
 * default.
 */
package com.cytavel.ads.config

import com.cytavel.ads.base.http.BaseOkHttpClient
import com.cytavel.ads.base.http.BaseRetrofit
import com.cytavel.ads.base.http.request.info.GeoInfo
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class DefaultAdConfig : BaseAdConfig() {

    /**
     * Builds through BaseRetrofit with a fixed base URL on each call; no instance is held here.
     */
    override fun getRetrofit(): Retrofit {
        return BaseRetrofit.createRetrofit("https://api.service.example/api")
    }

    /**
     * Unlike RetrofitAdConfig, this neither reads nor fills httpClient, so each call returns
     * whatever createClient produces.
     */
    override fun buildClient(vararg interceptors: Interceptor): OkHttpClient {
        return BaseOkHttpClient.createClient(*interceptors)
    }

    override fun setLocationProvider(locationImpl: AdLocationProvider) {

    }

    /**
     * Callers get null here, not a GeoInfo with zero coordinates as RetrofitAdConfig returns.
     */
    override fun getGeoInfo(): GeoInfo? {
        return null
    }

    override fun getExtraParams(): Map<String, String>? {
        return null
    }

    override fun setJumpListener(listener: AdJumpListener) {

    }

    override fun getJumpListener(): AdJumpListener? = null

    override fun setTrackingListener(ubtReportImpl: AdTrackingListener) {

    }

    override fun getTrackingListener(): AdTrackingListener? = null

    override fun getOpenListener(): AdOpenListener? = null
}
