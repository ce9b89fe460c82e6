/*
 * Rewrites one matching ad source so a third-party platform serves it, and starts that platform's
 * SDK. applyPlatformMappings() changes the source in place. initThirdPartySdk() registers the
 * lazily created local receiver, loads the SDK through ThirdCoreFacade and then calls
 * syncPersonalizedRecommend(). That method caches the user-setting service and passes on the
 * personalized-ads flag only when it changes.
 */
package com.cytavel.ads.platforms

import android.content.Context
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBResourceMappings
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.library_ads_base.spi.AdLoadListener
import com.cytavel.ads.library_ads_thirdcore.ThirdCoreFacade
import com.cytavel.ads.platforms.receivers.AdsLocalBroadcastReceiver
import com.cytavel.ads.util.AdsManager
import com.cytavel.router.Router
import com.cytavel.user.service.services.account.usersetting.IUserSettingService

object ThirdPartySdkHelper {

    private var userSettingService: IUserSettingService? = null

    private val localReceiver by lazy { AdsLocalBroadcastReceiver() }

    private var personalizedAds: Boolean? = null

    fun applyPlatformMappings(adSource: HBAdSourcesBean) {
        if (AdsManager.instance.isAdsDisabled()) {
            return
        }
        // 替换广告渠道、广告位ID
        val mappings = HBResourceMappings()

        // Only the one impid listed below is rewritten; any other source is returned unchanged, as
        // is every source while ads are disabled.
        val append2Source = when (adSource.impid) {
            "aaaabbbbcccc00000000000000000022" -> {
                true
            }
            else -> {
                false
            }
        }

        if (!append2Source) {
            return
        }

        // Slot type 1 sends these creatives down the non-12 branch when PlatformManager picks
        // their adapters.
        adSource.ext?.apply {
            slotType = 1
        }
        adSource.creative?.forEach { creative ->
            val creativeId = creative.id ?: ""
            val params = HashMap<String, String>()
            params.let {
                it["thirdPartnerAppId"] = "<third-partner-app-id-1>"
                it["thirdPartnerAdUnitId"] = "<third-partner-ad-unit-id-1>"
                it["thirdPartnerAppId"] = "<third-partner-app-id-2>"
                it["thirdPartnerAdUnitId"] = "<third-partner-ad-unit-id-2>"
            }
            mappings[creativeId] = params
            creative.ext?.apply {
                thirdTemplateId = "temp_native_unified"
            }
            creative.thirdPartner = "TencentGDT"
            creative.thirdPartner = "Pangolin"

            creative.modeSegment?.ext?.apply {
                usageScenario = "community_feeds"
            }
        }
        // Every creative is rewritten before the list is cut to its first element. Three
        // creatives, for example, leave one in the list while mappings keeps entries for all three
        // ids.
        if ((adSource.creative?.size ?: 0) > 1) {
            // 限制总量为1
            adSource.creative = adSource.creative?.subList(0, 1)
        }
        adSource.resourceMappings = mappings
    }

    fun initThirdPartySdk(context: Context, thirdPartner: String, appId: String) {
        try {
            localReceiver.register(context)
            ThirdCoreFacade.load(context, thirdPartner, appId, InitCallback(thirdPartner))
            syncPersonalizedRecommend(context)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    fun syncPersonalizedRecommend(context: Context) {
        var userSettingService = this.userSettingService
        if (userSettingService == null) {
            userSettingService = Router.getService(IUserSettingService::class.java) ?: return
            this.userSettingService = userSettingService
        }
        val flag = userSettingService.getAdPersonalizedRecommend(context)
        // personalizedAds starts null, so the first reading is always passed to ThirdCoreFacade,
        // and later calls pass it on only when it changes. If no service is registered, the method
        // returns without touching the flag.
        if (personalizedAds != flag) {
            AdLog.b("个性化推荐开关状态发生改变: old = $personalizedAds new = $flag")
            ThirdCoreFacade.setAllPlatformsDebug(flag)
            personalizedAds = flag
        }
    }

    private class InitCallback(private val thirdPartner: String) : AdLoadListener {

        override fun onLoaded() {
            // success ad
        }

        override fun onError(code: Int, msg: String) {
            AdLog.e("三方广告 ($thirdPartner) 初始化失败! $code $msg")
        }
    }
}
