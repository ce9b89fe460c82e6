package com.cytavel.ads.library_ads_base.adapter.commons

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardEventListener

/**
 * 需要 Activity 的广告 Adapter
 */
interface AdActivityAdapter : AdLifecycle {
    /**
     * 给广告绑定 Activity 上下文
     */
    fun attachActivity(activity: Activity)

    /**
     * 外部监听广告的生命周期，需通过 onAttach
     */
    fun onAttach(listener: AdRewardEventListener)
}
