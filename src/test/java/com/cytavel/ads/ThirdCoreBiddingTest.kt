package com.cytavel.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import com.cytavel.ads.base.ITracker
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.base.AbstractAdAdapter
import com.cytavel.ads.library_ads_base.adapter.banner.RewardAdSource
import com.cytavel.ads.library_ads_base.adapter.base.AdCallback
import com.cytavel.ads.library_ads_base.adapter.callback.AdResultListener
import com.cytavel.ads.library_ads_base.adapter.commons.BaseAdAdapter
import com.cytavel.ads.library_ads_base.adapter.feed.RewardAdAdapter
import com.cytavel.ads.library_ads_base.core.ActionAd
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ExtendedAdCallback
import com.cytavel.ads.library_ads_base.core.NativeAd
import com.cytavel.ads.library_ads_base.core.SplashAd
import com.cytavel.ads.library_ads_base.spi.AdProvider
import com.cytavel.ads.library_ads_thirdcore.ThirdCoreFacade
import com.cytavel.ads.networks.NoFillAdProvider
import com.cytavel.ads.platforms.feed.AdListener
import com.cytavel.ads.platforms.feed.FeedAdLoader
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.router.Router
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Timed bidding across the third-party networks (their SDKs are no-fill stand-ins). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThirdCoreBiddingTest {
    private val adInfo = AdRequestInfo.Builder().build(AdItem.AdItemBuilder().withThirdPartner("Pangolin").build("slot_1"))

    @Test
    fun anAdaptersShowRunsTheExposeHookAndItsClickTheClickHook() {
        val hooks = mutableListOf<String>()
        val adapter = object : AbstractAdAdapter(adInfo) {
            override fun attachActivity(activity: Activity) = Unit
            override fun onExpose() { hooks.add("expose") }
            override fun onClick() { hooks.add("click") }
            fun showThenClick() { notifyAdShow(); notifyAdClick() }
        }
        val rewardAdapter = object : RewardAdAdapter(adInfo) {
            override fun attachActivity(activity: Activity) = Unit
            override fun onExpose() { hooks.add("reward expose") }
            override fun onClick() { hooks.add("reward click") }
            fun showThenClick() { notifyAdShow(); notifyAdClick() }
        }

        adapter.showThenClick()
        rewardAdapter.showThenClick()
        assertEquals(listOf("expose", "click", "reward expose", "reward click"), hooks)
    }

    @Test
    fun biddingEndsOnceEveryNetworkHasAnsweredAndReportsEveryNetworksFailure() {
        // What the router's generated service table holds for the networks' adapter modules.
        Router.registerService(AdProvider::class.java, "Pangolin", NoFillAdProvider::class.java, true)
        Router.registerService(AdProvider::class.java, "TencentGDT", NoFillAdProvider::class.java, true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val items = listOf("Pangolin", "TencentGDT", "Unregistered").map {
            AdItem.AdItemBuilder().withThirdPartner(it).withAppId("app_$it").withType(AdItem.TYPE_BANNER).build("slot_$it")
        }
        var failure: Pair<Int, String>? = null
        var failures = 0
        var info: Map<String, String>? = null
        ThirdCoreFacade.createBidAdapter(activity, "AdAlliance").bind(
            AdRequest.AdRequestBuilder().withAds(items).withTimeout(1000L).build(),
            object : AdCallback {
                override fun onAdFailed(code: Int, message: String, extras: Map<String, String>?) {
                    failure = code to message
                    failures++
                    info = extras
                }

                override fun onAdLoaded(result: AdResult<SplashAd>, extras: Map<String, String>?) = fail("no network has fill")
            })

        // The unregistered network counts as answered, so the round ends without the timeout,
        // and the timeout does not end it a second time.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(-6001, failure!!.first)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(1, failures)
        assertEquals(2, failure!!.second.split("),").size)
        assertEquals("0", info!!["third_bidding_result"])
        val candidates = JSONObject(info!!["third_bidding_info"]!!).getString("info")
        assertEquals(listOf("Pangolin", "TencentGDT"), Regex("\"third_partner\":\"(\\w+)\"").findAll(candidates).map { it.groupValues[1] }.toList())
    }

    @Test
    fun aNativeLoadThatEndsAtOnceIsNotFailedAgainByItsExpireTime() {
        Router.registerService(AdProvider::class.java, "Pangolin", NoFillAdProvider::class.java, true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val item = AdItem.AdItemBuilder().withThirdPartner("Pangolin").withAppId("app_1").withExpireTime(500L).build("slot_1")
        val failures = mutableListOf<Int>()
        ThirdCoreFacade.createDrawAdapter(activity, "AdAlliance").loadAd(
            AdRequest.AdRequestBuilder().withAds(listOf(item)).build(),
            object : AdResultListener {
                override fun onAdFailed(code: Int, message: String, extras: Map<String, String>?) { failures.add(code) }
                override fun onAdLoaded(result: AdResult<NativeAd>, extras: Map<String, String>?) = fail("the network has no fill")
            })

        // The network answers inside the load, so its no fill is the only answer, also after the expire time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(listOf(-6001), failures)
    }

    @Test
    fun aDisplayedFeedAdIsTrackedAsAnExposure() {
        Router.registerService(AdProvider::class.java, "Showing", ShowingFeedProvider::class.java, true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tracked = mutableListOf<String>()
        val loader = FeedAdLoader(activity)
        loader.attachTracker(object : ITracker {
            override fun trackEvent(creativeBean: HBAdCreativeBean, eventType: Int, source: String?, trackExtend: ReportPayload?) = Unit
            override fun trackExposure(creativeBean: HBAdCreativeBean, extend: ReportPayload) { tracked.add("exposure") }
            override fun trackClick(creativeBean: HBAdCreativeBean, trackExtend: ReportPayload?) { tracked.add("click") }
            override fun trackConversion(creativeBean: HBAdCreativeBean, trackExtend: ReportPayload?) { tracked.add("conversion") }
            override fun trackClose(creativeBean: HBAdCreativeBean, trackExtend: ReportPayload?) { tracked.add("close") }
        })
        loader.loadAd(HBAdCreativeBean(thirdPartner = "Showing"), 100f, 100f, "slot_1", object : AdListener {
            override fun onAdLoaded(creativeBean: HBAdCreativeBean, result: AdResult<ActionAd>) = Unit
            override fun onAdFailed(creativeBean: HBAdCreativeBean, code: Int, msg: String) = fail("the network fills")
            override fun onAdRenderSuccess(creativeBean: HBAdCreativeBean) = Unit
            override fun onAdClosed(creativeBean: HBAdCreativeBean) = Unit
            override fun onAdClick(creativeBean: HBAdCreativeBean) = Unit
            override fun onAdShown(creativeBean: HBAdCreativeBean) = Unit
        })

        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("exposure"), tracked)
    }

    /** A network whose feed ad fills and is displayed at once. */
    class ShowingFeedProvider : AdProvider by NoFillAdProvider() {
        override fun getBannerAdapter(activity: Activity): RewardAdSource = object : RewardAdSource {
            override fun prepare() = Unit
            override fun dispose() = Unit
            override fun request(reqInfo: AdRequestInfo, callback: ExtendedAdCallback<ActionAd>) {
                callback.onSuccess(AdResult(reqInfo, object : ActionAd(BaseAdAdapter(reqInfo)) {
                    override fun release() = Unit
                    override fun getView(): View? = null
                }))
                callback.onShow()
            }
        }
    }
}
