/*
 * Defines the contract for preloading a hot-start splash ad. A caller fills PreloadParams and
 * calls preload, and a successful PreloadCallback hands back an ExposureListener for reporting the
 * later display. A LoadListener registered separately receives the loaded ad source and creative,
 * and handleTimeout takes the same params to settle what the load produced.
 */
package com.cytavel.ads.widget.splash.hotsplash.loader

import com.cytavel.ads.dataservice.datafetcher.request.HBAdRequest
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean

interface HotSplashPreloadApi {

    class PreloadParams(val adUnitId: String) {
        var request: HBAdRequest? = null
        var timeoutMillis: Long = 0
        var resultCode: Int = 0
        var fromPageId = ""
        var sourceType = 0
        var retryCount = 0
        var sessionId = ""

        /**
         * A fresh instance has resultCode 0 and so reports success until some other code is
         * assigned.
         */
        val isSuccess: Boolean
            get() = resultCode == 0

        override fun toString(): String {
            return "[$resultCode-$timeoutMillis-($fromPageId)-($adUnitId)-($sessionId)]"
        }
    }

    interface ExposureListener {
        fun onExposed()
        fun onError(msg: String)
    }

    interface LoadListener {
        fun onLoadSuccess(adBean: HBAdSourcesBean, creativeBean: HBAdCreativeBean)
        fun onLoadFailed(code: Int, msg: String)
    }

    interface PreloadCallback {
        fun onSuccess(exposureListener: ExposureListener)
        fun onFailed(code: Int, msg: String)
    }

    val sessionId: String

    fun preload(params: PreloadParams, callback: PreloadCallback?)

    fun handleTimeout(params: PreloadParams)

    fun setLoadListener(callback: LoadListener)
}
