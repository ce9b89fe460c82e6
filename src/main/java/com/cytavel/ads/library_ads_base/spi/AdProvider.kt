/*
 * Declares what an ad provider exposes: a debug toggle and a load call taking a Context, an
 * AdLoadListener and an AdConfig. It also has six getters, each taking an Activity and returning a
 * requester or source for one ad format.
 */
package com.cytavel.ads.library_ads_base.spi

import android.app.Activity
import android.content.Context
import com.cytavel.ads.library_ads_base.adapter.banner.RewardAdSource
import com.cytavel.ads.library_ads_base.adapter.base.AdRequester
import com.cytavel.ads.library_ads_base.adapter.callback.AdLoadRequest
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardRequester
import com.cytavel.ads.library_ads_base.adapter.reward.FeedAdSource
import com.cytavel.ads.library_ads_base.adapter.splash.SplashAdSource

/**
 * Every getter returns a nullable type, so callers must handle null before using the result. The
 * Activity is passed on each call.
 */
interface AdProvider {
    /**
     * 设置是否开启 debug 模式
     */
    fun setDebug(debug: Boolean)

    /**
     * 加载广告
     */
    fun load(context: Context, callback: AdLoadListener, config: AdConfig)

    /**
     * 获取开屏广告适配器
     * @return 开屏广告适配器对象
     */
    fun getSplashAdapter(activity: Activity): SplashAdSource?

    /**
     * 获取 Banner 广告适配器
     * @return Banner 广告适配器对象
     */
    fun getBannerAdapter(activity: Activity): RewardAdSource?

    /**
     * 获取激励视频广告适配器
     * @return 激励视频广告适配器对象
     */
    fun getRewardAdapter(activity: Activity): FeedAdSource?

    /**
     * 获取信息流广告适配器
     * @return 信息流广告适配器对象
     */
    fun getFeedAdapter(activity: Activity): AdRewardRequester?

    /**
     * 获取原生广告适配器
     * @return 原生广告适配器对象
     */
    fun getNativeAdapter(activity: Activity): AdLoadRequest?

    /**
     * 获取插屏广告适配器
     * @return 插屏广告适配器对象
     */
    fun getInterstitialAdapter(activity: Activity): AdRequester?
}
