/*
 * Loads ad sources for several ad unit ids through AdRepository, posts them to adSourcesLiveData
 * and reports failures to an optional listener as numeric codes. loadAds wires the quickLaunch
 * blocks: the start block picks caching from the tactic, the request block fetches, and the
 * success, error and exception blocks route the outcome.
 */
package com.cytavel.ads.widget

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cytavel.ads.base.AdExceptionListener
import com.cytavel.ads.base.viewmodel.BaseViewModel
import com.cytavel.ads.dataservice.AdRepository
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdLog
import kotlinx.coroutines.launch

class HBMultiAdViewModel : BaseViewModel() {

    /**
     * Receives the whole list from each successful non-empty load, and observers see only the
     * latest list.
     */
    val adSourcesLiveData = MutableLiveData<List<HBAdSourcesBean>>()

    /**
     * 加载多个广告
     */
    fun loadAds(
        adUnitIds: List<String>,
        tactics: Tactics,
        listener: AdExceptionListener?,
        partnerAds: List<HBAdSourcesBean>? = null
    ) {
        // An empty id list stops before any request and reports code 7 instead of failing
        // silently.
        if (adUnitIds.isEmpty()) {
            AdLog.log("adUnitId 不能为空!")
            listener?.onException(7, "adUnitId 不能为空!")
            return
        }
        // This is shared between the start and request blocks. The request reads it when it runs,
        // so it carries the start block's choice only if that block ran first.
        var cacheEnable = false
        quickLaunch<HBAdContent> {
            setOnStart {
                // Only ReadNetAndCache and ReadCacheAndNet turn caching on, and the other three
                // tactics pass false.
                cacheEnable = when (tactics) {
                    Tactics.ReadNet -> {
                        AdLog.log("发起网络请求----$adUnitIds")
                        false
                    }
                    Tactics.ReadNetAndCache -> {
                        AdLog.log("发起网络请求并缓存----$adUnitIds")
                        true
                    }
                    Tactics.ReadCache -> {
                        AdLog.log("获取本地缓存----$adUnitIds")
                        false
                    }
                    Tactics.ReadCacheAndNet -> {
                        AdLog.log("先获取缓存，没有缓存则发起网络请求----$adUnitIds")
                        true
                    }
                    Tactics.ReadPartner -> {
                        AdLog.log("加载占位数据----$adUnitIds")
                        false
                    }
                }
            }
            setOnSuccess {
                val adSources = it?.adm
                // A null response or an empty adm list counts as failure with code 1, and nothing
                // is posted to the LiveData.
                if (adSources.isNullOrEmpty()) {
                    listener?.onException(1, "接口返回数据为空")
                    return@setOnSuccess
                }
                // viewModelScope runs on the main thread, which the direct assignment to
                // LiveData.value requires.
                viewModelScope.launch {
                    dispatchAds(adSources, { adsEntity ->
                        //分发广告
                        adSourcesLiveData.value = adsEntity
                    }, { code, message ->
                        listener?.onException(code, message)
                    })
                }

            }
            // Errors pass their own code through, and a null message is replaced by a default
            // text.
            setOnError { code, message ->
                listener?.onException(code, message ?: "网络错误")
                AdLog.log("code---:$code,message----:$message")
            }
            // Every thrown exception maps to code 2, and its message goes only to the log.
            setOnException {
                listener?.onException(2, "网络错误")
                it?.localizedMessage?.let {
                    AdLog.log(it)
                }
            }
            request {
                AdRepository.fetchAdList(tactics, cacheEnable, emptyMap(), partnerAds, adUnitIds.toTypedArray())
            }
        }
    }

    fun isValidAdUnitIds(adUnitIds: List<String>): Boolean {
         return AdRepository.isAnyCached(adUnitIds)
    }

    /**
     * This currently hands the full list to successCallback in one call, unchanged and in order.
     */
    private suspend fun dispatchAds(
        adList: List<HBAdSourcesBean>,
        successCallback: (List<HBAdSourcesBean>) -> Unit,
        errorCallBack: (Int, String) -> Unit
    ) {
        // 暂不分发，直接回调全部广告
        successCallback(adList)
    }
}
