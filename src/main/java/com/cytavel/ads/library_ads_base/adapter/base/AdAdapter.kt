package com.cytavel.ads.library_ads_base.adapter.base

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.commons.AdLifecycle

/**
 * 广告适配器
 */
interface AdAdapter : AdLifecycle {
    /**
     * 给广告绑定 Activity 上下文
     */
    fun attachActivity(activity: Activity)

    /**
     * 外部监听广告的生命周期，需通过 onAttach
     */
    fun onAttach(listener: AdEventListener)
}
