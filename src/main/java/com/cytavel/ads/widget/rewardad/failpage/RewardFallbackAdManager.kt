/*
 * Loads fallback reward ads for an id by picking matching ad sources from a JSON map in the config
 * center, then trying them one at a time in one full-screen container view. Call prepareAdSources
 * before startLoading. startLoading builds the view and starts the chain at the first source. Each
 * failure is stored in extraMessage and moves on to the next source, while the first success
 * reports timing and sets adLoaded. The loaded view is handed to a fail-page fragment, whose
 * retry, close and error events go to the same listener.
 */
package com.cytavel.ads.widget.rewardad.failpage

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.google.gson.reflect.TypeToken
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.reporter.AdLoadReporter
import com.cytavel.ads.util.JsonUtils
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.ads.widget.rewardad.HBRewardFallPageConfig
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.ui.util.DisplayUtils
import org.json.JSONObject

class RewardFallbackAdManager {

    interface FallbackListener {
        fun onFallbackSuccess()
        fun onFallbackResult(success: Boolean, extra: Bundle)
        fun onFallbackFailed(adError: Int, message: String)
        fun onFallbackDismiss()
    }

    /**
     * Parsed once per instance; a parse error or a failed cast leaves this null, so no id then
     * yields sources or ad unit ids.
     */
    private var fallbackConfigs: Map<String, HBRewardFallPageConfig>? =
        ConfigCenterManager.requireInstance().getModuleConfig("Platform").let {
            try {
                val json = it.getString("ads_reward_video_fallback_config", "")
                JsonUtils.fromJsonType(json, object : TypeToken<Map<String, HBRewardFallPageConfig>>() {}.type)
                    as? Map<String, HBRewardFallPageConfig>
            } catch (e: Exception) {
                null
            }
        }

    private var adSources: ArrayList<HBAdSourcesBean>? = null
    private var id: String? = null
    private var adView: HBContainerAdView? = null
    /**
     * Starts at -1 because loadNext increments before reading, so the first load uses position 0.
     */
    private var index = -1
    private var listener: FallbackListener? = null
    var adLoaded = false
    var extraMessage = JSONObject()
    var startTime = 0L
    var reporter: AdLoadReporter? = null

    fun prepareAdSources(id: String?, sources: List<HBAdSourcesBean>?) {
        extraMessage = JSONObject()
        // A null id returns after clearing extraMessage but keeps the earlier id and adSources.
        if (id == null) return
        this.id = id
        val adSources = ArrayList<HBAdSourcesBean>()
        val fallbackConfig = fallbackConfigs?.get(id)
        val thirdAdUnitId = fallbackConfig?.thirdConfig?.adUnitId
        val adUnitId = fallbackConfig?.config?.adUnitId
        // Sources matching the third-party unit id go first, so they are tried first. For example,
        // with thirdConfig id "a", config id "b" and sources [b, a], adSources becomes [a, b]. A
        // source matching both ids is added twice.
        sources?.forEach { if (!thirdAdUnitId.isNullOrEmpty() && it.impid == thirdAdUnitId) adSources.add(it) }
        sources?.forEach { if (!adUnitId.isNullOrEmpty() && it.impid == adUnitId) adSources.add(it) }
        this.adSources = adSources
    }

    /**
     * Uses the same order as prepareAdSources but does not skip empty ids.
     */
    fun getAdUnitIds(id: String?): List<String> {
        val adUnitIds = mutableListOf<String>()
        if (id == null) return adUnitIds
        val fallbackConfig = fallbackConfigs?.get(id) ?: return adUnitIds
        fallbackConfig.thirdConfig?.adUnitId?.let { adUnitIds.add(it) }
        fallbackConfig.config?.adUnitId?.let { adUnitIds.add(it) }
        return adUnitIds
    }

    fun hasAdSources() = !adSources.isNullOrEmpty()

    fun isReadyToShow() = hasAdSources() && adLoaded

    fun startLoading(context: Context, listener: FallbackListener) {
        this.listener = listener
        adView =
            HBContainerAdView(context).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    DisplayUtils.getScreenWidth(context),
                    DisplayUtils.getScreenHeight(context)
                )
                setAdListener(object : HBContainerAdView.ContainerAdListener() {
                    override fun onAdLoadSuccess() {
                        super.onAdLoadSuccess()
                        // Reports before adLoaded is set, and uses index, which still points at
                        // the source that just loaded.
                        reportResult(impIdAt(index))
                        adLoaded = true
                        this@RewardFallbackAdManager.listener?.onFallbackSuccess()
                    }

                    override fun onAdLoadFailed(adError: Int, message: String?) {
                        super.onAdLoadFailed(adError, message)
                        // Records under the failed source's impid before loadNext moves index on.
                        recordError(impIdAt(index), adError, message)
                        loadNext(adError, message)
                    }
                })
            }
        // Must follow the view setup, because loadNext loads into adView and relies on its
        // listener to keep the chain going.
        reset()
    }

    fun recordError(impid: String?, errorCode: Int, errorMsg: String?) {
        val jsonObject = JSONObject()
        jsonObject.put("errorCode", errorCode)
        jsonObject.put("message", errorMsg)
        // A null impid is stored under an empty key; a repeated impid overwrites the earlier
        // entry.
        extraMessage.put(impid ?: "", jsonObject)
    }

    fun recordStartTime() {
        startTime = System.currentTimeMillis()
    }

    fun reportResult(winAdImpId: String?) {
        if (winAdImpId != null) {
            reporter?.reportFallbackAdUnit(winAdImpId)
        }
        // Elapsed time counts from the last recordStartTime call.
        reporter?.reportFallbackSuccess(System.currentTimeMillis() - startTime)
        reporter?.reportExtraMessage(extraMessage.toString())
    }

    /**
     * Does nothing, and calls no listener method, if the activity is not a FragmentActivity.
     */
    fun showFailPage(context: Activity) {
        (context as? FragmentActivity)?.apply {
            RewardFailFragment().apply {
                containerAd = adView
                failPageListener = object : FailPageListener {
                    override fun onRetry() {
                        val bundle = Bundle().apply {
                            putInt("code", 0)
                            putString("msg", "success")
                        }
                        this@RewardFallbackAdManager.listener?.onFallbackResult(true, bundle)
                    }

                    override fun onClose() {
                        this@RewardFallbackAdManager.listener?.onFallbackDismiss()
                    }

                    override fun onError(adError: Int, message: String?) {
                        this@RewardFallbackAdManager.listener?.onFallbackFailed(adError, message ?: "")
                    }
                }
            }.show(
                supportFragmentManager.beginTransaction(),
                "RewardFailFragment"
            )
        }
    }

    private fun reset() {
        index = -1
        // Code -1 and an empty message reach onFallbackFailed only when there are no sources at
        // all.
        loadNext(-1, "")
    }

    // Loads the next ad source; when none are left, reports and notifies the failure.
    private fun loadNext(code: Int, msg: String?) {
        index += 1
        // With two sources, index 0 and 1 load; after the second failure index becomes 2, so the
        // chain ends with that last error's code.
        if (index >= (adSources?.size ?: 0)) {
            reporter?.reportExtraMessage(extraMessage.toString())
            listener?.onFallbackFailed(code, msg ?: "")
            return
        }
        val source = adSources?.get(index)
        adView?.apply {
            withAdUnitId(source?.impid)
            loadAd(source)
        }
    }

    /**
     * Returns an empty string before any load or when the position is out of range.
     */
    private fun impIdAt(index: Int) = if (index < 0) {
        ""
    } else {
        adSources?.getOrNull(index)?.impid ?: ""
    }

}
