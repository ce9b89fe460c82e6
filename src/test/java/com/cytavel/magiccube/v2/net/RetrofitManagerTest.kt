package com.cytavel.magiccube.v2.net

import com.cytavel.gateway.GatewayManager
import com.cytavel.gateway.core.env.BaseEnvironment
import com.cytavel.gateway.core.env.Endpoint
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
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
        localUrl = server.url("/").toString().trimEnd('/')
        GatewayManager.getInstance().environments["magic"] = LocalModule()

        val response = runBlocking { RetrofitManager.postMap("magic", "card.info.query", hashMapOf("cardId" to "c-1")) }

        assertEquals("Hello", response.data?.get("title"))
        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("card.info.query", body.getString("action"))
        assertEquals("c-1", body.getString("cardId"))
    }

    /** The module's environment with every stage on the local server. */
    class LocalModule : BaseEnvironment("test", "pro", null) {
        override fun getDevEndpoint(): Endpoint = local()
        override fun getFatEndpoint(): Endpoint = local()
        override fun getUatEndpoint(): Endpoint = local()
        override fun getVuatEndpoint(): Endpoint = local()
        override fun getPreEndpoint(): Endpoint = local()
        override fun getProEndpoint(): Endpoint = local()
        override fun getBizType() = "magic"
        private fun local() = Endpoint.create(localUrl, null, 0, null)
    }

    companion object {
        var localUrl = ""
    }
}
