/*
 * Starts the ad SDK through MobileAds.init against a MockWebServer and checks two flows. In the
 * first, an impression report reaches the server and links open through the app's jump listener.
 * In the second, a web page calling the marketing bridge gets its link back with macros filled.
 * startSdk wires a Retrofit client and a listener that records every opened URL. stop shuts the
 * server and clears a cached bridge table by reflection.
 */
package com.cytavel.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import android.webkit.WebView
import com.cytavel.ads.config.AdJumpListener
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.ads.util.JsonUtils
import com.dalbelio.hybrid.HybridManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
import java.util.concurrent.TimeUnit

/** The SDK as the app starts it with MobileAds.init, against a local ad server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MobileAdsTest {
    private val server = MockWebServer()
    /**
     * Filled by both jump methods, so the test sees every link the SDK hands to the app.
     */
    private val opened = mutableListOf<String>()

    @After
    fun stop() {
        server.shutdown()
        // The bridge table is read once per process; leave it unread for the next test.
        Class.forName("com.dalbelio.hybrid.HybridServiceInflater").getDeclaredField("mInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    private fun startSdk() {
        // A single success reply, which the impression report in the first test consumes.
        server.enqueue(MockResponse().setBody("""{"code":0}"""))
        server.start()
        val retrofit = Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
        val config = RetrofitAdConfig(retrofit)
        config.setJumpListener(object : AdJumpListener {
            override fun jumpAdsWebView(context: Context, url: String, title: String?) {
                opened.add(url)
            }

            override fun jumpAdsLink(context: Context, url: String) {
                opened.add(url)
            }
        })
        val app = RuntimeEnvironment.getApplication()
        // SoLoader (the card engine that init starts) reads the native library folder, which Robolectric leaves unset.
        app.applicationInfo.nativeLibraryDir = app.cacheDir.path
        MobileAds.init(app, "test", config)
    }

    @Test
    fun anImpressionGoesToTheAdServerAndALinkOpensThroughTheAppsListener() {
        startSdk()
        val content = JsonUtils.fromJson(
            """{"adm":[{"impid":"slot_1","creative":[{"id":"c1","advertiser":"hello","adUnitId":"slot_1"}]}]}""",
            HBAdContent::class.java
        )
        // Reports creative c1 of slot_1 from the parsed content. The request is not read back at
        // once: the check below waits up to 5 s for it.
        MobileAds.reportImpression(RuntimeEnvironment.getApplication(), content, "slot_1", "c1")

        val body = server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()
        // The body names the creative and the SHOWED event.
        assertTrue(body, body.contains("\"creativeId\":\"c1\"") && body.contains("SHOWED"))

        MobileAds.openLink(RuntimeEnvironment.getApplication(), "https://web.example/landing")
        // An empty link never reaches the listener, so only the first URL is recorded.
        MobileAds.openLink(RuntimeEnvironment.getApplication(), "")
        assertEquals(listOf("https://web.example/landing"), opened)
    }

    @Test
    fun aPageGetsAnAdLinkWithItsMacrosFilledThroughTheMarketingExposeBridge() {
        startSdk()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity)
        val manager = HybridManager()
        manager.init(activity, activity, webView, HybridManager.DEFAULT_FUNC)

        // The params value is itself JSON, escaped so that it sits as a string inside the outer
        // message.
        val params = """{\"link\":\"https://web.example/ad?os=__OS__&app=__APP__\"}"""
        // Acts as a page call: the message names the bridge class, the method, its params and a
        // callback id for the reply.
        manager.hybridControl.callNative(
            """{"classMap":"MarketingExpose","method":"mobileAdReplacementWithLink","params":"$params","callbackId":"m1"}"""
        )
        // The answer is posted to the main looper, so the looper is run before reading what the
        // WebView loaded.
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(webView).lastLoadedUrl
        // The reply is loaded into the WebView as a URL carrying the callback id, with __OS__
        // filled as 0 and __APP__ as the package name.
        assertTrue(answer, answer.contains("\"callbackId\":\"m1\"") && answer.contains("os=0&app=" + activity.packageName))
    }
}
