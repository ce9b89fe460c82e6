package com.cytavel.ads.widget

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.cytavel.ads.R
import com.cytavel.ads.config.AdTrackingListener
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.findView
import com.cytavel.ads.idleUntil
import com.cytavel.ads.library_ads_base.common.AdsConstants
import com.cytavel.ads.library_ads_base.spi.AdProvider
import com.cytavel.ads.networks.NoFillAdProvider
import com.cytavel.ads.platforms.thirdparty.ThirdPartyAdLoader
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.rewardad.HBRewardAdView
import com.cytavel.ads.widget.rewardad.failpage.FailPageConfig
import com.cytavel.ads.widget.rewardad.loader.CreativeEventForwarder
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.core.ConfigItem
import com.cytavel.configcenterclient.core.ModuleItem
import com.cytavel.hiubt.UbtTestSetup
import com.cytavel.router.Router
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A reward video that the ad network cannot fill gives way to its fallback page: the slot that the config centre names
 * for the reward slot comes from the ad server (a local server) and is shown in a container ad on a full-screen page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RewardFallbackTest {
    private val server = MockWebServer()
    private val events = mutableListOf<String>()
    private val reports = mutableListOf<Map<String, String>>()

    @After
    fun stop() = server.shutdown()

    /** Loads the reward slot as a page does, then shows it; returns the fallback page if one was shown. */
    private fun loadAndShowReward(loadType: Int, fallbackTemplateId: String = "temp_text"): DialogFragment? {
        val title = """[{\"text\":\"Stay 3s for your reward\",\"color\":\"#333333\"}]"""
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                """{"code":0,"msg":"","data":{"adm":[{"impid":"reward_1","traceId":"t1","ext":{"slotType":14},""" +
                    """"creative":[{"id":"c1","thirdPartner":"Pangolin"}],""" +
                    """"resourceMappings":{"c1":{"thirdPartnerAppId":"app_1","thirdPartnerAdUnitId":"slot_1"}}},""" +
                    """{"impid":"fallback_1","traceId":"t2","creative":[{"id":"c2","templateId":"$fallbackTemplateId",""" +
                    """"segment":{"main_title":"$title"}}]}]}}""")
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // As SaaSEVApp starts them: the networks' adapters (no fill), the config centre, metrics and the ads SDK.
        Router.registerService(AdProvider::class.java, AdsConstants.PANGOLIN, NoFillAdProvider::class.java, true)
        ConfigCenterManager.initialize(app)
        UbtTestSetup.ensureInit(app)
        val config = RetrofitAdConfig(Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build())
        config.setTrackingListener(object : AdTrackingListener { // the app's tracking: a load's report ends here
            override fun addCommonParams(params: HashMap<String, String>) {}
            override fun trackEvent(pointId: String, categoryId: String, map: HashMap<String, String>?) {
                if (pointId == "apm_ads_profit_point") reports.add(map.orEmpty())
            }
            override fun addAdViewModelExposeEvent(pointId: String, categoryId: String, map: HashMap<String, String>?) {}
        })
        AdsManager.init(app, config)
        // The "Platform" module, cached by an earlier fetch, names the fallback slot of the reward slot.
        val configCache = ConfigCenterManager.requireInstance().repository.configCenterDatabase
        configCache.moduleDao.saveModules(ModuleItem("Platform", "1.0", 1, null, null))
        configCache.configDao.insertConfigItem(
            ConfigItem(FailPageConfig.CONFIG_NAME, "string", """{"reward_1":{"config":{"adUnitId":"fallback_1"}}}""",
                "insert", 0).apply { moduleCode = "Platform" })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val reward = HBRewardAdView(activity)
        reward.setAdsLoadType(loadType)
        reward.setOnHBRewardAdViewListener(object : HBRewardAdView.Listener() {
            override fun onLoaded() { events.add("loaded") }
            override fun onFailed(errorCode: Int, errMsg: String) { events.add("failed $errorCode $errMsg") }
        })
        reward.withAdUnitId("reward_1")
        reward.loadAd()
        idleUntil { events.isNotEmpty() }
        assertTrue(server.takeRequest().body.readUtf8().contains("\"impIds\":[\"reward_1\",\"fallback_1\"]"))

        // the call that shows the loaded reward video
        reward.attachActivity(activity)
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("RewardFailFragment") as DialogFragment?
    }

    @Test
    fun anUnfilledRewardVideoShowsItsFallbackSlotOnTheFallbackPage() {
        val page = loadAndShowReward(HBRewardAdView.LOAD_TYPE_NONE)

        assertEquals(listOf("loaded"), events)
        assertTrue(page!!.dialog!!.isShowing)
        assertEquals("Stay 3s for your reward", (findView(page.requireView()) { it.id == R.id.adTvTitle } as TextView?)?.text.toString())
        assertEquals("点击后停留3s，领取奖励 | 跳过", page.requireView().findViewById<TextView>(R.id.tips).text.toString())
    }

    @Test
    fun aCachedLoadReportsTheFailureAndShowsNoFallbackPage() {
        val page = loadAndShowReward(HBRewardAdView.LOAD_TYPE_CACHED)

        assertEquals(listOf("failed 13 code: ${AdsConstants.ERROR_NO_FILL} msg: no fill thirdPartner: Pangolin"), events)
        assertNull(page)
    }

    @Test
    fun aFallbackSlotThatFailsReportsNoFallbackSuccess() {
        val page = loadAndShowReward(HBRewardAdView.LOAD_TYPE_NONE, "temp_unknown")

        assertEquals(listOf("failed 13 code: 3 msg: 模版不匹配！ thirdPartner: Pangolin"), events)
        assertNull(page)
        assertTrue(reports.single()["ads_extra_message"]!!.contains("fallback_1"))
        assertNull(reports.single()["ads_reward_fallback_adUnitId"])
        assertNull(reports.single()["ads_reward_fallback_success_duration"])
    }

    @Test
    fun aCachedLoadReportsNoFallbackSuccess() {
        loadAndShowReward(HBRewardAdView.LOAD_TYPE_CACHED)

        assertNull(reports.single()["ads_reward_fallback_adUnitId"])
        assertNull(reports.single()["ads_reward_fallback_success_duration"])
    }

    /** A reward view on a new page whose listener records the events of its creative. */
    private fun recordingRewardView(): HBRewardAdView =
        HBRewardAdView(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()).apply {
            setOnHBRewardAdViewListener(object : HBRewardAdView.Listener() {
                override fun onLoaded() { events.add("loaded") }
                override fun onShow() { events.add("show") }
                override fun onClick() { events.add("click") }
                override fun onDismiss() { events.add("dismiss") }
            })
        }

    @Test
    fun aShownClickedAndClosedRewardVideoReachesTheListenerAsShowClickAndDismiss() {
        val reward = recordingRewardView()
        val loader = ThirdPartyAdLoader(reward.context as FragmentActivity)
        // a creative without a partner ends its load at once; the loader keeps the view's forwarder
        loader.load(HBAdSourcesBean(), HBAdCreativeBean(), CreativeEventForwarder(reward, HBAdSourcesBean()))

        // the network's events for the loaded ad
        loader.InteractionListener(HBAdSourcesBean(), HBAdCreativeBean()).run { onAdShow(); onAdClick(); onAdClose() }
        assertEquals(listOf("show", "click", "dismiss"), events)
    }

    @Test
    fun aPreparedRewardVideoReachesTheListenerAsLoadedNotDismissed() {
        val reward = recordingRewardView()

        CreativeEventForwarder(reward, HBAdSourcesBean()).onAdPrepared(HBAdCreativeBean())
        assertEquals(listOf("loaded"), events)
    }
}
