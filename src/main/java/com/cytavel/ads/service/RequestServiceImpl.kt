/*
 * Bridges the ad loader callback to a view model that fetches ads for one ad unit id and hands the
 * result back. onResult passes the request key and value to ExternalRequestViewModel.requestAd and
 * wraps the failure callback in CallbackExceptionListener, so each error code and message reaches
 * the caller as AdMetadata. requestAd checks the id, fetches from AdRepository, keeps the source
 * whose impid matches, then calls dispatchAdSource and deliverAdSource in viewModelScope. On
 * success, CreativeAdapter presents that source and its first creative to the consumer.
 */
package com.cytavel.ads.service

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.cytavel.ads.base.AdExceptionListener
import com.cytavel.ads.dataservice.AdRepository
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.library_ads_base.adapter.loader.AdInfoConsumer
import com.cytavel.ads.library_ads_base.adapter.loader.AdMetadata
import com.cytavel.ads.library_ads_base.adapter.loader.AdMetadataListener
import com.cytavel.ads.library_ads_base.adapter.loader.AdParams
import com.cytavel.ads.library_ads_base.adapter.loader.DefaultAdInfo
import com.cytavel.ads.library_ads_base.spi.AdLoaderCallback
import com.cytavel.ads.reporter.ExposureReporter
import com.cytavel.ads.util.JsonUtils
import com.cytavel.ads.widget.HBAdViewModel
import kotlinx.coroutines.launch

//Requests an ad by its ad unit id on behalf of an external caller
class RequestServiceImpl : AdLoaderCallback {

    /**
     * The key is used as the ad unit id and the value as its request data. An empty or null key
     * gives error code 7 and no request.
     */
    override fun onResult(request: AdParams,
                          successCallback: AdInfoConsumer,
                          failureCallback: AdMetadataListener) {

        viewModel.requestAd(request.key, request.value, CallbackExceptionListener(failureCallback), successCallback)
    }

    /**
     * Created on the first onResult and reused by every later call.
     */
    private val viewModel: ExternalRequestViewModel by lazy { ExternalRequestViewModel() }

    /**
     * Copies the code, message and extras unchanged into a new AdMetadata for each error.
     */
    class CallbackExceptionListener(private val listener: AdMetadataListener) : AdExceptionListener {
        override fun onException(code: Int, errorMessage: String, extras: java.util.HashMap<String, String>?) {
            val metadata = AdMetadata().apply {
                this.code = code;
                this.message = errorMessage;
                this.extras = extras;
            }
            listener.onMetadataReady(metadata)
        }
    }

    class ExternalRequestViewModel : HBAdViewModel() {
        fun requestAd(adUnitId: String?, adUnitData: Any?, exceptionListener: AdExceptionListener?, adConsumer: AdInfoConsumer? = null) {
            // Returns before any network call when the id is null or empty.
            if (adUnitId.isNullOrEmpty()) {
                AdLog.log("adUnitId 不能为空!")
                exceptionListener?.onException(7, "adUnitId 不能为空!")
                return
            }
            // Example: id "a" with data d gives {"a": d}. Without data the map is null, and
            // map.orEmpty() later sends an empty map.
            val map = if (adUnitData != null) {
                mapOf(Pair(adUnitId, adUnitData))
            } else {
                null
            }
            quickLaunch<HBAdContent> {
                setOnStart {
                    AdLog.log("发起网络请求----$adUnitId")
                }
                setOnSuccess {
                    // Only the first source whose impid equals the requested id is used, and other
                    // sources are ignored. A null response or no match gives code 1.
                    val firstOrNull = it?.adm?.firstOrNull { adm -> adUnitId == adm.impid }
                    if (firstOrNull == null) {
                        exceptionListener?.onException(1, "接口返回数据为空")
                        return@setOnSuccess
                    }
                    // Each creative takes its source's cache flag.
                    firstOrNull.creative?.forEach { creative ->
                        creative._fromCache = firstOrNull._fromCache
                    }
                    // dispatchAdSource finishes before deliverAdSource runs. Both run in
                    // viewModelScope, so the work is cancelled when the view model is cleared.
                    viewModelScope.launch {
                        dispatchAdSource(firstOrNull)
                        deliverAdSource(firstOrNull, { result -> deliverSource(result, adConsumer) }) { code, message ->
                            exceptionListener?.onException(code, message)
                        }
                    }
                }
                // The code passes through unchanged. A null message is replaced with fallback
                // text.
                setOnError { code, message ->
                    exceptionListener?.onException(code, message ?: "网络错误")
                    AdLog.log("code---:$code,message----:$message")
                }

                // Any thrown exception becomes code 2, whatever its type.
                setOnException {
                    exceptionListener?.onException(2, "网络错误")
                    it?.localizedMessage?.let { AdLog.log(it) }
                }
                request {
                    // Asks for this single ad unit id only.
                    AdRepository.fetchAds(Tactics.ReadNet, false, map.orEmpty(), null, arrayOf(adUnitId))
                }
            }
        }

        /**
         * Every getter reads only the first creative. Each returns null, or does nothing, when the
         * list is null or empty.
         */
        class CreativeAdapter(private val bean: HBAdSourcesBean, private val creatives: List<HBAdCreativeBean>?) : DefaultAdInfo() {
            override fun getPlacementId(): String? {
                return bean.impid
            }

            override fun getAdUnit(): String? {
                return if (!creatives.isNullOrEmpty()) {
                    // The first creative's tracker, serialized to JSON, is returned as the ad
                    // unit.
                    JsonUtils.toJson(creatives[0].tracker)
                } else {
                    null
                }
            }

            override fun getToken(): String? {
                return if (!creatives.isNullOrEmpty()) {
                    // Null if the mode segment, image or url is missing.
                    creatives[0].modeSegment?.image?.url
                } else {
                    null
                }
            }

            /**
             * Reports an exposure of the first creative with the given context.
             */
            override fun initialize(context: Context) {
                if (!creatives.isNullOrEmpty()) {
                    ExposureReporter.reportExposure(context, bean, creatives[0])
                }
            }
        }

        private fun deliverSource(bean: HBAdSourcesBean, adConsumer: AdInfoConsumer?) {
            val list: List<HBAdCreativeBean>? = bean.creative
            // The adapter holds the source's own list rather than a copy.
            val adInfo = CreativeAdapter(bean, list);
            adConsumer?.accept(adInfo)
        }

        /**
         * Sources with no creatives are rejected with code 1, so operation, and therefore
         * CreativeAdapter, only ever gets a non-empty creative list.
         */
        override suspend fun deliverAdSource(bean: HBAdSourcesBean, operation: (HBAdSourcesBean) -> Unit, onException: (Int, String) -> Unit) {
            if (bean.creative.isNullOrEmpty()) {
                onException?.invoke(1, "接口返回数据为空")
                return
            }
            operation(bean)
        }
    }

}
