package com.cytavel.magiccube.v2.net

import com.cytavel.gateway.GatewayManager
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
import com.cytavel.vehicle.ui.publicreview.PublicReviewTest
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A card's request goes to its module's gateway, with the action and the card's fields in the body. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RetrofitManagerTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun cardActionIsPostedToItsModuleGateway() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"title":"Hello"}}"""))
        server.start()
        ServiceFactory.init(RuntimeEnvironment.getApplication(), NetworkConfig().apply { signEnabled = false }, "pro")
        PublicReviewTest.localUrl = server.url("/").toString().trimEnd('/')
        GatewayManager.getInstance().environments["hitch"] = PublicReviewTest.LocalHitch()

        val response = runBlocking { RetrofitManager.postMap("hitch", "card.info.query", hashMapOf("cardId" to "c-1")) }

        assertEquals("Hello", response.data?.get("title"))
        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("card.info.query", body.getString("action"))
        assertEquals("c-1", body.getString("cardId"))
    }
}
