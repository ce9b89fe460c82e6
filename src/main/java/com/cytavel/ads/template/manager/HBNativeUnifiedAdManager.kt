/*
 * Registry from usage-scenario strings to IHBAdvAdsRender classes, filled in init and instantiated
 * by reflection through a Context constructor. createRender turns every creation failure into
 * null. Several scenarios map to the same render class, so the key chooses a class, not a unique
 * implementation.
 */
package com.cytavel.ads.template.manager

import android.content.Context
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.template.adv.HBAdRewardFallbackPageRenderImpl
import com.cytavel.ads.template.adv.HBAdRewardNoGoodsResultRenderImpl
import com.cytavel.ads.template.adv.HBAdRewardResultBannerRenderImpl
import com.cytavel.ads.template.adv.HBAdRewardResultBannerWithNextRenderImpl
import com.cytavel.ads.template.adv.HBAdRewardShoppingResultRenderImpl
import com.cytavel.ads.template.adv.HBAdRewardSignInBannerRenderImpl
import com.cytavel.ads.template.adv.HBAdWKRenderImpl
import com.cytavel.ads.template.adv.HBCatLiveFeedAdvAdsRenderImpl
import com.cytavel.ads.template.adv.HBHomeBannerAdvAdsRenderImpl
import com.cytavel.ads.template.adv.HBHomeBannerNewAdvAdsRenderImpl
import com.cytavel.ads.template.adv.HBMomentFeedAdvAdsNewRenderImpl
import com.cytavel.ads.template.adv.HBMomentFeedAdvAdsRenderImpl
import com.cytavel.ads.template.adv.IHBAdvAdsRender

/**
 * . 模板 Render 存储管理类
 * . 内部通过 usageScenario 来创建出对应的 render
 */
class HBNativeUnifiedAdManager {

    /** render class集合，<usageScenario> <-> render class */
    private val renderClasses = hashMapOf<String, Class<out IHBAdvAdsRender>>()

    fun registerRender(usageScenario: String, render: Class<out IHBAdvAdsRender>) {
        // Classes failing this check are ignored without any log.
        if (IHBAdvAdsRender::class.java.isAssignableFrom(render)) {
            // The first registration of a scenario wins, and a duplicate only logs a warning.
            if (renderClasses.containsKey(usageScenario)) {
                AdLog.w("$usageScenario 模版已经被注册！")
                return
            }
            renderClasses[usageScenario] = render
        }
    }

    /**
     * Exposes the live map, so callers can change the registry directly.
     */
    fun getRenderClasses() = renderClasses

    fun unregisterRender(usageScenario: String) {
        // Removing an unknown scenario is a no-op.
        if (renderClasses.containsKey(usageScenario)) {
            renderClasses.remove(usageScenario)
        }
    }

    /**
     * 根据用途创建render
     */
    fun createRender(context: Context, usageScenario: String?): IHBAdvAdsRender? {
        return kotlin.runCatching {
            // A null or unknown scenario gives null; a missing Context constructor or a throwing
            // constructor is caught and also gives null, with nothing logged.
            renderClasses[usageScenario]?.getConstructor(Context::class.java)?.newInstance(context)
        }.onFailure {
            // do nothing
        }.getOrNull()
    }

    /**
     * Runs after renderClasses is initialised because it is placed below that declaration; moving
     * the property below this block would leave the map null here.
     */
    init {
        // jm_fs_feeds
        registerRender("jm_fs_feeds", HBCatLiveFeedAdvAdsRenderImpl::class.java)
        // 社区
        registerRender("community_feeds", HBMomentFeedAdvAdsRenderImpl::class.java)
        registerRender("community_feeds_new", HBMomentFeedAdvAdsNewRenderImpl::class.java)
        // The live scenario reuses the same render class as community_feeds_new.
        registerRender("community_feeds_live", HBMomentFeedAdvAdsNewRenderImpl::class.java)
        // 首页banner
        registerRender("home_banner_adv_ads", HBHomeBannerAdvAdsRenderImpl::class.java)
        registerRender("home_banner_adv_ads_new", HBHomeBannerNewAdvAdsRenderImpl::class.java)
        // reward
        registerRender("reward_signin_banner", HBAdRewardSignInBannerRenderImpl::class.java)
        registerRender("reward_result_banner", HBAdRewardResultBannerRenderImpl::class.java)
        registerRender("reward_result_banner_withNext", HBAdRewardResultBannerWithNextRenderImpl::class.java)
        registerRender("reward_video_fallback", HBAdRewardFallbackPageRenderImpl::class.java)
        registerRender("reward_search_no_goods", HBAdRewardNoGoodsResultRenderImpl::class.java)
        registerRender("reward_shopping_result", HBAdRewardShoppingResultRenderImpl::class.java)
        
        // These three template scenarios all share HBAdWKRenderImpl.
        registerRender("temp_style", HBAdWKRenderImpl::class.java)
        registerRender("temp_activity", HBAdWKRenderImpl::class.java)
        registerRender("temp_multi_click", HBAdWKRenderImpl::class.java)

    }

}
