/*
 * Checks the report cache's batching of creative callbacks against a MockWebServer whose first
 * reply refuses and whose second accepts. Four reports send nothing, and the fifth sends a batch
 * of five. Once the refusal is handled, a flushed sixth report goes out together with the five
 * refused ones.
 */
package com.cytavel.ads

import android.app.Application
import android.os.Looper
import com.cytavel.ads.base.http.request.info.CreativeCallBackInfos
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.reportcache.ReportCache
import com.cytavel.ads.util.AdsManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Creative callbacks (exposures, clicks) go to the ad server in batches of five or at once when flushed;
 * a batch the server refuses is sent again with the next one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportCacheTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun callbacksGoInBatchesAndARefusedBatchIsSentAgain() {
        server.enqueue(MockResponse().setBody("""{"code":500,"msg":"busy"}"""))
        server.enqueue(MockResponse().setBody("""{"code":0}"""))
        server.start()
        val retrofit = Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
        AdsManager.init(RuntimeEnvironment.getApplication(), RetrofitAdConfig(retrofit))

        // Every report is a CLICK on slot_1 with its own creative id.
        fun report(id: String, flush: Boolean) =
            ReportCache.addReport("slot_1", CreativeCallBackInfos("CLICK").apply { creativeId = id }, flush)
        for (i in 0..3) report("c$i", false)
        // Four reports stay below the batch size, so no request arrives within 300 ms.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
        report("c4", false)
        // The fifth report fills the batch, and this request receives the refusal queued first.
        assertEquals(listOf("c0", "c1", "c2", "c3", "c4"), creativeIds(server.takeRequest(5, TimeUnit.SECONDS)!!))
        // The refusal is handled after a hop to the main thread.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        report("c5", true)
        // Sorted because the resent entries and the new one may come in any order. Six ids mean
        // the refused five were kept and sent again with c5.
        assertEquals(listOf("c0", "c1", "c2", "c3", "c4", "c5"), creativeIds(server.takeRequest(5, TimeUnit.SECONDS)!!).sorted())
    }

    private fun creativeIds(request: RecordedRequest): List<String> {
        // Flattens every callback entry of every impression group in the body into one list of
        // creative ids.
        val infos = JSONObject(request.body.readUtf8()).getJSONArray("impCallBackInfos")
        return (0 until infos.length()).flatMap { i ->
            val list = infos.getJSONObject(i).getJSONArray("creativeCallBackInfos")
            (0 until list.length()).map { list.getJSONObject(it).getString("creativeId") }
        }
    }
}
