package com.cytavel.ads

import android.app.Application
import android.os.Looper
import android.os.Parcel
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.AdRepository
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBSplashTotalConfig
import com.cytavel.ads.util.AdUrlCollector
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.splash.hotsplash.cache.SplashCacheHelper
import com.cytavel.ads.widget.splash.hotsplash.loader.HotSplashPreloadApi
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/** A hot-start splash ad is fetched from the ad server (a local server), checked and handed to the page as ready to show. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HotSplashPreloadTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun preloadsAHotSplashAdWhoseCreativeIsCached() {
        val image = "http://127.0.0.1/splash.png"
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"","data":{"adm":[]}}"""))
        server.enqueue(MockResponse().setBody(
            """{"code":0,"msg":"","data":{"adm":[{"impid":"hot_1","traceId":"t1","creative":[{"id":"c1","templateId":"temp_img",""" +
                """"segment":{"image":{"url":"$image"}},""" +
                """"ext":{"displayPeriod":[{"start":"2000-01-01 00:00:00","end":"2999-12-31 23:59:59"}]}}]}]}}"""))
        server.start()
        AdsManager.init(RuntimeEnvironment.getApplication(), RetrofitAdConfig(Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build()))
        // the first request warms the client, so the splash request meets its 600 ms limit
        runBlocking { AdRepository.fetchAds(Tactics.ReadNet, false, emptyMap(), null, arrayOf("warm")) }
        // the creative's image was downloaded earlier into the hot-start cache
        File(AdConstants.hotStartPath, AdUrlCollector.getUrlKey(image, true)).writeText("png")

        var failure: String? = null
        var ready = false
        SplashCacheHelper.cacheSplash("hot_1", "home", object : HotSplashPreloadApi.PreloadCallback {
            override fun onSuccess(exposureListener: HotSplashPreloadApi.ExposureListener) {
                ready = true
            }

            override fun onFailed(code: Int, msg: String) {
                failure = "$code $msg"
            }
        })
        val end = System.currentTimeMillis() + 10_000
        while (!ready && failure == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(null, failure)
        assertTrue(ready)
        server.takeRequest()
        val body = server.takeRequest().body.readUtf8()
        assertTrue(body, body.contains("\"impIds\":[\"hot_1\"]") && body.contains("\"fromPageID\":\"home\""))
    }

    @Test
    fun theSplashConfigKeepsItsCacheExposeIntervalThroughAParcel() {
        val parcel = Parcel.obtain()
        HBSplashTotalConfig(cache_expose_count = 3, cache_expose_interval = 30).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = HBSplashTotalConfig.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals(3, copy.cacheExposeCount)
        assertEquals(30_000L, copy.cacheExposeInterval)
    }
}
