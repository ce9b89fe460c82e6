/*
 * Routes ad work to a platform by plID. load resolves an AdProvider through PlatformRegistry and
 * starts it with an AdConfig built from appId, reporting -1001 to the listener when plID is blank
 * or has no provider. Each create method picks between two adapter classes: the alliance class
 * only when plID is exactly "AdAlliance", and otherwise a platform class that also receives plID.
 * setAllPlatformsDebug pushes one debug flag to every provider the registry returns.
 */
package com.cytavel.ads.library_ads_thirdcore

import android.app.Activity
import android.content.Context
import com.cytavel.ads.library_ads_base.adapter.banner.RewardLoader
import com.cytavel.ads.library_ads_base.adapter.base.AdBinder
import com.cytavel.ads.library_ads_base.adapter.callback.AdLoader
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardBinder
import com.cytavel.ads.library_ads_base.adapter.reward.FeedLoader
import com.cytavel.ads.library_ads_base.adapter.splash.SplashLoader
import com.cytavel.ads.library_ads_base.spi.AdConfig
import com.cytavel.ads.library_ads_base.spi.AdLoadListener
import com.cytavel.ads.library_ads_thirdcore.activityads.SlotLoader
import com.cytavel.ads.library_ads_thirdcore.activityads.SplashAdLoader
import com.cytavel.ads.library_ads_thirdcore.splash.PlatformLoader
import com.cytavel.ads.library_ads_thirdcore.splash.ThirdSplashAd
import com.cytavel.ads.library_ads_thirdcore.bid.AllianceBidAdapter
import com.cytavel.ads.library_ads_thirdcore.bid.PlatformBidAdapter
import com.cytavel.ads.library_ads_thirdcore.loader.PlatformFeedAdapter
import com.cytavel.ads.library_ads_thirdcore.loader.ThirdAdLoader
import com.cytavel.ads.library_ads_thirdcore.loader2.ActivityAdLoader
import com.cytavel.ads.library_ads_thirdcore.loader2.PlacementAdLoader
import com.cytavel.ads.library_ads_thirdcore.loader3.PluginAdLoader

object ThirdCoreFacade {
    fun load(context: Context, plID: String, appId: String, callback: AdLoadListener) {

        // Blank covers both empty and whitespace-only ids, so "  " stops here without any registry
        // lookup.
        if (plID.isBlank()) {
            callback.onError(-1001, "初始化失败! plId 不能为空 ")
            return
        }
        val provider = PlatformRegistry.getPlatform(plID)
        // Null covers both an unknown key and a lookup that threw inside PlatformRegistry, so both
        // give the same error.
        if (provider == null) {
            callback.onError(-1001, "初始化失败! plId: $plID appId: $appId")
            return
        }
        provider.load(context, callback, AdConfig(appId))
    }

    /**
     * Exact, case-sensitive match against four fixed names; the registry is not consulted, so a
     * name can pass here yet still have no provider.
     */
    fun isSupportedPlatform(moduleName: String): Boolean =
        moduleName == "TencentGDT" || moduleName == "Pangolin" || moduleName == "Ezviz" || moduleName == "AdAlliance"

    fun setAllPlatformsDebug(isDebugable: Boolean) {
        // When the registry lookup fails, no provider is touched; otherwise each returned provider
        // gets the same flag.
        val providers = PlatformRegistry.allPlatforms ?: return
        providers.forEach { it.setDebug(isDebugable) }
    }

    /**
     * The returned type follows the declared interface rather than the method name; any plID other
     * than "AdAlliance", including a blank one, goes to the platform class.
     */
    fun createRewardAdapter(activity: Activity, plID: String): SplashLoader =
        if (plID == "AdAlliance") ThirdSplashAd(activity)
        else PlatformLoader(activity, plID)

    fun createFeedAdapter(activity: Activity, plID: String): RewardLoader =
        if (plID == "AdAlliance") ThirdAdLoader(activity)
        else PlatformFeedAdapter(activity, plID)

    fun createBannerAdapter(activity: Activity, plID: String): FeedLoader =
        if (plID == "AdAlliance") SlotLoader(activity)
        else SplashAdLoader(activity, plID)

    fun createSplashAdapter(activity: Activity, plID: String): AdRewardBinder =
        if (plID == "AdAlliance") ActivityAdLoader(activity)
        else PlacementAdLoader(activity, plID)

    fun createDrawAdapter(activity: Activity, plID: String): AdLoader =
        if (plID == "AdAlliance") com.cytavel.ads.library_ads_thirdcore.loader3.ActivityAdLoader(activity)
        else PluginAdLoader(activity, plID)

    fun createBidAdapter(activity: Activity, plID: String): AdBinder =
        if (plID == "AdAlliance") AllianceBidAdapter(activity)
        else PlatformBidAdapter(activity, plID)

}
