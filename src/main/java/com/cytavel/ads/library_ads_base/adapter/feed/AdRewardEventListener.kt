/*
 * Rewarded-ad event callbacks; RewardAdAdapter invokes them via runOnMainThread and fills
 * onReward's bundle with code and msg entries.
 */
package com.cytavel.ads.library_ads_base.adapter.feed

import android.os.Bundle

interface AdRewardEventListener {
    /**
     * 广告展示
     */
    fun onAdShow()

    /**
     * 激励视频的奖励事件
     */
    fun onReward(rewarded :Boolean,bundle: Bundle)

    /**
     * 广告被点击
     */
    fun onAdClick()

    /**
     * 广告关闭
     */
    fun onAdClose()

    /**
     * 视频播放完成
     */
    fun onAdComplete()
}
