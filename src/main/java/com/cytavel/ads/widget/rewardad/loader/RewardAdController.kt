/*
 * The controller keeps a weak reference to the context and, on load, resolves it to a live
 * Activity and runs a ThirdPartyAdLoader built on that Activity. The loader is created on the
 * first successful load and reused after that, each time getting the ad view as tracker and the
 * current failPage. With no valid Activity, nothing loads and no callback fires.
 */
package com.cytavel.ads.widget.rewardad.loader

import android.app.Activity
import android.content.Context
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.platforms.thirdparty.CreativeListener
import com.cytavel.ads.platforms.thirdparty.ThirdPartyAdLoader
import com.cytavel.ads.util.AppHelper
import com.cytavel.ads.widget.rewardad.HBRewardAdView
import com.cytavel.ads.widget.rewardad.failpage.RewardFallbackAdManager
import java.lang.ref.WeakReference

/**
 * 控制奖励视频加载的广告平台。当调用[ThirdPartyAdLoader]时，与[HBRewardAdView]配合使用。
 * @param context 上下文
 */
class RewardAdController(context: Context) {
    /** 上下文的弱引用 */
    private val contextRef = WeakReference(context)
    /** 广告平台 */
    private var platformAdapter: ThirdPartyAdLoader? = null
    /** 第三方监听器 */
    private var listener: CreativeListener? = null
    /** 第三方失败页 */
    var failPage: RewardFallbackAdManager? = null

     /**
     * 加载[ThirdPartyAdLoader]以获取创意。
     * 只有能从上下文取得有效的[Activity]时才会加载。
     */
    fun load(adView: HBRewardAdView, adSourcesBean: HBAdSourcesBean, creative: HBAdCreativeBean, listener: CreativeListener, costTime: Int = 0) {
        // The listener is stored even when the load returns early below.
        this.listener = listener
        val act = AppHelper.findActivity(contextRef.get())
        if (act == null || !AppHelper.isActivityValid(act)) {
            return
        }
        // A later load reuses the existing loader, which stays bound to the Activity it was built
        // with.
        val adapter = platformAdapter ?: ThirdPartyAdLoader(act)
        adapter.setTracker(adView)
        // failPage is passed again on every load, so a change reaches the loader at the next load.
        adapter.failPage = failPage
        adapter.load(adSourcesBean, creative, listener, costTime)
        platformAdapter = adapter
    }

    /** 将 Activity 交给当前的平台适配器。 */
    fun onActivityDestroy(activity: Activity) {
        // This calls show on the loader with the given activity; it does nothing if no load has
        // created a loader.
        platformAdapter?.show(activity)
    }
}
