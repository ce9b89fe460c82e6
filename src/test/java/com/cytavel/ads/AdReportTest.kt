package com.cytavel.ads

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.reportcache.ReportCacheInitializer
import com.cytavel.ads.reporter.ExposureReporter
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.JsonUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Clicks are reported to the ad server in batches of five, a refused batch is sent again with the next
 * report, and an exposure of a partner creative also calls its tracking URL with the macros filled.
 */
@RunWith(RobolectricTestRunner::class)
class AdReportTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun clicksGoInBatchesARefusedBatchIsRetriedAndTrackersAreCalled() {
        var reports = 0
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.startsWith("/track")) MockResponse()
                else MockResponse().setBody(if (reports++ == 0) """{"code":500,"msg":"busy"}""" else """{"code":0}""")
        }
        server.start()
        val retrofit = Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
        val context = ApplicationProvider.getApplicationContext<Application>()
        AdsManager.init(context, RetrofitAdConfig(retrofit))
        ReportCacheInitializer.init("hello")
        val creatives = (0..4).joinToString(",") { """{"id":"c$it","advertiser":"hello"}""" }
        val source = JsonUtils.fromJson("""{"impid":"slot_1","traceId":"t1","creative":[$creatives]}""", HBAdSourcesBean::class.java)!!

        for (i in 0..3) ExposureReporter.openAdView(context, source, i, visible = false)
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
        ExposureReporter.openAdView(context, source, 4, visible = false)
        assertEquals(5, creativeIds(server.takeRequest(5, TimeUnit.SECONDS)!!).size)
        Thread.sleep(500)

        val partner = source.creative!![0].apply {
            partnersPlan = true
            trackerInfo = JsonUtils.fromJson(
                """{"miaozhen":{"exposeTracker":"${server.url("/track")}?ts=__TS__&os=__OS__"}}""",
                com.cytavel.ads.dataservice.model.TrackInfo::class.java)
        }
        ExposureReporter.reportExposure(context, source, partner)
        val requests = (1..2).map { server.takeRequest(5, TimeUnit.SECONDS)!! }
        val tracker = requests.single { it.path!!.startsWith("/track") }
        assertTrue(tracker.path, tracker.path!!.matches(Regex("/track\\?ts=\\d+&os=0")))
        val retried = creativeIds(requests.single { !it.path!!.startsWith("/track") })
        assertEquals(listOf("c0", "c0", "c1", "c2", "c3", "c4"), retried.sorted())
    }

    private fun creativeIds(request: RecordedRequest): List<String> {
        val infos = JSONObject(request.body.readUtf8()).getJSONArray("impCallBackInfos")
        return (0 until infos.length()).flatMap { i ->
            val list = infos.getJSONObject(i).getJSONArray("creativeCallBackInfos")
            (0 until list.length()).map { list.getJSONObject(it).getString("creativeId") }
        }
    }
}
