/*
 * Loads one text creative into HBContainerAdView from a single queued MockWebServer reply. It then
 * checks that the load succeeded exactly once, that the slot request named slot_c, and that the
 * creative's title was rendered in a visible container. Only the first request the server receives
 * gets the scripted slot reply.
 */
package com.cytavel.ads.widget

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cytavel.ads.R
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.findView
import com.cytavel.ads.idleUntil
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.configcenterclient.ConfigCenterManager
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
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** A container ad loads its slot from the ad server (a local server) and shows the creative through its template. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContainerAdTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun aTextCreativeOfTheSlotIsRenderedInTheContainer() {
        // main_title holds a JSON string, so its inner quotes are escaped inside the outer JSON
        // body.
        val title = """[{\"text\":\"Charge for less\",\"color\":\"#333333\"}]"""
        // Enqueued before start; a queued response goes to the first request, whatever its path or
        // body.
        server.enqueue(MockResponse().setBody(
            """{"code":0,"msg":"","data":{"adm":[{"impid":"slot_c","traceId":"t1","creative":[""" +
                """{"id":"c1","advertiser":"hello","templateId":"temp_text","segment":{"main_title":"$title"}}]}]}}"""))
        server.start()
        val retrofit = Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
        // The Retrofit instance given to AdsManager.init decides where the SDK's slot requests go,
        // here under /ads/ on the local server.
        AdsManager.init(RuntimeEnvironment.getApplication(), RetrofitAdConfig(retrofit))
        // The app starts the config centre first (its exposure settings are read once a creative shows).
        ConfigCenterManager.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = HBContainerAdView(activity)
        activity.setContentView(container, ViewGroup.LayoutParams(600, 200))
        // Success adds true and failure adds false. Expecting exactly listOf(true) rules out a
        // failure, a duplicate callback or no callback at all.
        val loaded = mutableListOf<Boolean>()
        container.setAdListener(object : HBContainerAdView.ContainerAdListener() {
            override fun onAdLoadSuccess() {
                loaded.add(true)
            }

            override fun onAdLoadFailed(adError: Int, message: String?) {
                loaded.add(false)
            }
        })

        container.withAdUnitId("slot_c")
        container.loadAd()
        // Waits until the template has put a view with the title id under the container.
        idleUntil { findView(container) { it.id == R.id.adTvTitle } != null }

        assertEquals(listOf(true), loaded)
        // takeRequest returns the earliest recorded request, the slot request, whose body must
        // list slot_c as its only impId.
        assertTrue(server.takeRequest().body.readUtf8().contains("\"impIds\":[\"slot_c\"]"))
        // If no title view is found, the safe call gives null and toString turns it into the text
        // null, so the assertion fails and shows that value.
        assertEquals("Charge for less", (findView(container) { it.id == R.id.adTvTitle } as TextView?)?.text.toString())
        assertEquals(View.VISIBLE, container.visibility)
    }
}
