package com.cytavel.ads.widget

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import com.cytavel.ads.MobileAds
import com.cytavel.ads.R
import com.cytavel.ads.base.AdClickListener
import com.cytavel.ads.base.view.banner.BannerViewPager
import com.cytavel.ads.config.AdJumpListener
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.widget.banner.HBBannerAdView
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.configcenterclient.ConfigCenterManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.time.Duration

/**
 * A page's banner ad (HBBannerAdView) loads its slot from the ad server (a local server) and shows the slot's creatives
 * as the pages of a banner pager, even for a slot that the server types as a grid (slotType 8).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BannerAdTest {
    private val server = MockWebServer()
    private val requests = mutableListOf<String>()
    private val opened = mutableListOf<String>()

    @After fun stop() = server.shutdown()

    private fun titles(view: View): List<TextView> = when {
        view.id == R.id.adTvTitle -> listOf(view as TextView)
        view is ViewGroup -> (0 until view.childCount).flatMap { titles(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun creative(id: String, title: String) = """{"id":"$id","advertiser":"hello","templateId":"temp_text",""" +
        """"link":"https://web.example/$id","segment":{"main_title":"[{\"text\":\"$title\",\"color\":\"#333333\"}]"}}"""

    /** Starts the SDK as the app does and loads slot "banner_1" (three creatives) into a banner on a page. */
    private fun loadBanner(): HBBannerAdView {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = request.body.readUtf8().also { requests.add(it) }
                return MockResponse().setBody(if (!body.contains("impIds")) """{"code":0}""" else
                    """{"code":0,"msg":"","data":{"adm":[{"impid":"banner_1","traceId":"t1","ext":{"slotType":8},""" +
                        """"creative":[${creative("c1", "Charge for less")},${creative("c2", "Park for free")},""" +
                        """${creative("c3", "Wash with points")}]}]}}""")
            }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // SoLoader (the card engine that init starts) reads the native library folder, which Robolectric leaves unset.
        app.applicationInfo.nativeLibraryDir = app.cacheDir.path
        ConfigCenterManager.initialize(app)
        val config = RetrofitAdConfig(Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build())
        config.setJumpListener(object : AdJumpListener {
            override fun jumpAdsWebView(context: Context, url: String, title: String?) { opened.add(url) }
            override fun jumpAdsLink(context: Context, url: String) = Unit
        })
        MobileAds.init(app, "test", config)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val banner = HBBannerAdView(activity)
        activity.setContentView(banner, ViewGroup.LayoutParams(750, 300))
        val loaded = mutableListOf<Boolean>()
        banner.setAdListener(object : HBContainerAdView.ContainerAdListener() {
            override fun onAdLoadSuccess() { loaded.add(true) }
        })
        banner.withAdUnitId("banner_1").loadAd()
        val deadline = System.currentTimeMillis() + 20_000
        while (titles(banner).size < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf(true), loaded)
        assertTrue(requests.first().contains("\"impIds\":[\"banner_1\"]"))
        return banner
    }

    @Test
    fun theCreativesOfTheSlotAreShownAsBannerPages() {
        val banner = loadBanner()

        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(setOf("Charge for less", "Park for free", "Wash with points"),
            titles(banner.getChildAt(0) as BannerViewPager).map { it.text.toString() }.toSet())
    }

    @Test
    fun aClickOnAPageOpensThatCreativesLinkAndReachesThePagesClickListener() {
        val banner = loadBanner()
        val clicks = mutableListOf<Pair<Int, String?>>()
        banner.setOnAdClickListener(object : AdClickListener {
            override fun onViewAdClicked(view: View, index: Int, bean: HBAdCreativeBean) { clicks.add(index to bean.id) }
            override fun onAdClicked(index: Int, bean: HBAdCreativeBean) = Unit
        })
        // A page ignores a click within 500 ms of the last one; let the clock move past any earlier click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val pager = banner.getChildAt(0) as BannerViewPager
        (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { titles(it).single().text.toString() == "Park for free" }.performClick()

        assertEquals(listOf(1 to "c2"), clicks)
        assertEquals(listOf("https://web.example/c2"), opened)
    }

    @Test
    fun aCreativeTrackedAsShownGoesToTheAdServerAsAnExposureNotAClick() {
        val banner = loadBanner()
        val before = requests.size
        banner.trackExposure(banner.getCreativeAt(2)!!, ReportPayload())
        val deadline = System.currentTimeMillis() + 5_000
        while (requests.size == before && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Only c3's entries count: a click report of an earlier test may be sent in the same batch.
        val sent = requests.drop(before).joinToString()
        val c3Types = Regex(""""callBackType":"(\w+)"[^}]*"creativeId":"c3"""").findAll(sent).map { it.groupValues[1] }.toList()
        assertEquals(sent, listOf("SHOWED"), c3Types)
    }

    @Test
    fun aPagerDetachedAndAttachedAgainInAScrollViewStillReportsWhenScrolledIntoView() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val scrollView = NestedScrollView(activity)
        val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val pager = BannerViewPager(activity)
        val reports = mutableListOf<Int>()
        pager.withPageChangeListener(object : BannerViewPager.OnBannerPageChangeListener {
            override fun onPageReport(position: Int, param: Map<String, String>?) { reports.add(position) }
            override fun onCellClick(view: View, position: Int, data: Any?) = Unit
        })
        pager.setParentScrollView(scrollView)
        // The pager sits below the first screen, as a banner further down a page does.
        column.addView(View(activity), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000))
        column.addView(pager, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200))
        scrollView.addView(column)
        activity.setContentView(scrollView)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The list holding the pager drops it and takes it back, with the same data.
        column.removeView(pager)
        column.addView(pager, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200))
        shadowOf(Looper.getMainLooper()).idle()

        // The user scrolls down to the pager; the scroll view's scroll end comes 800 ms after the finger lifts.
        scrollView.scrollTo(0, 2000)
        val now = android.os.SystemClock.uptimeMillis()
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 300f, 0))
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10f, 100f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(listOf(0), reports)
    }
}
