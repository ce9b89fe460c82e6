/*
 * Checks the ad repository's two read paths against a MockWebServer. A network read for slot_1
 * sends the slot in the request body and maps the returned creative, including its slot id and
 * image URL. A following cache read answers from what the network read stored, without a second
 * request. The SDK is first initialised with a Retrofit client pointed at the server.
 */
package com.cytavel.ads

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.dataservice.AdRepository
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.util.AdsManager
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** A slot's ad sources come from the ad server (here a local server) and are then served from the SDK's cache. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdRepositoryTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun fetchesASlotFromTheServerThenFromTheCache() = runBlocking {
        // The reply holds two slots: slot_1, which the network read asks for, and other, which
        // only the later cache read asks for.
        server.enqueue(MockResponse().setBody(
            """{"code":0,"msg":"","data":{"adm":[{"impid":"slot_1","traceId":"t1","creative":[""" +
                """{"id":"c1","advertiser":"hello","templateId":"temp_img","segment":{"image":{"url":"http://127.0.0.1/a.png"}}}]},""" +
                """{"impid":"other","creative":[{"id":"c9"}]}]}}"""))
        server.start()
        val retrofit = Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
        AdsManager.init(RuntimeEnvironment.getApplication(), RetrofitAdConfig(retrofit))

        // Only slot_1 is requested, with a per-slot map marking it for preload.
        val net = AdRepository.fetchAds(Tactics.ReadNet, true, mapOf("slot_1" to mapOf("preload" to true)), null, arrayOf("slot_1"))!!
        val body = server.takeRequest().body.readUtf8()
        assertTrue(body, body.contains("\"impIds\":[\"slot_1\"]") && body.contains("\"action\":\"adx.ssp.ads\""))
        // adUnitId is absent from the creative's JSON; it comes out equal to the slot the creative
        // was listed under.
        val creative = net.data.adm!!.first { it.impid == "slot_1" }.creative!!.single()
        assertEquals("slot_1", creative.adUnitId)
        // The JSON's segment object is read into modeSegment.
        assertEquals("http://127.0.0.1/a.png", creative.modeSegment?.image?.url)

        // Asks for slot_1 and other, but only slot_1 comes back from the cache, even though the
        // server's reply also held other.
        val cached = AdRepository.fetchAds(Tactics.ReadCache, false, emptyMap(), null, arrayOf("slot_1", "other"))!!
        assertEquals(listOf("slot_1"), cached.data.adm!!.map { it.impid })
        // _fromCache marks entries served from storage rather than the network.
        assertTrue(cached.data.adm!!.single()._fromCache)
        // One request in total: the cache read did not go to the server.
        assertEquals(1, server.requestCount)
    }
}
