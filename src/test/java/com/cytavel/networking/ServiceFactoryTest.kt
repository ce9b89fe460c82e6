package com.cytavel.networking

import android.app.Application
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.HttpClientManager
import com.cytavel.networking.http.core.NetworkCallback
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.NetworkingFacade
import com.cytavel.networking.http.core.ServiceFactory
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServiceFactoryTest {

    interface UserApi {
        @POST(".")
        fun query(@Body request: QueryRequest): Call<HiResponse<UserInfo>>
    }

    @ActionValue("user.info.query")
    class QueryRequest {
        var userId: String = "u-1"
    }

    class UserInfo {
        var name: String? = null
    }

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        val config = NetworkConfig().apply {
            baseUrl = server.url("/api").toString()
            platformId = "P-7"
            signEnabled = false
            serviceName = "sys-tag"
            infoProvider = object : CommonInfoProvider {
                override fun getName() = "client-1"
                override fun getVersion() = "ticket-1"
                override fun getChannel() = "token-1"
            }
        }
        ServiceFactory.init(RuntimeEnvironment.getApplication(), config, "pro")
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun requestCarriesCommonParamsAndResponseIsTyped() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"name":"Ann"}}"""))
        var heardAction: String? = null
        ServiceFactory.addCallListener(object : NetworkCallback() {
            override fun onResponse(response: Response, action: String, version: String, field: String?, startTime: Long) {
                heardAction = action
            }
        })

        val response = ServiceFactory.createService(UserApi::class.java).query(QueryRequest()).execute().body()!!

        assertTrue(response.isSuccess)
        assertEquals("Ann", response.data.name)
        assertEquals("user.info.query", heardAction)
        val recorded = server.takeRequest()
        assertEquals("/api", recorded.path)
        assertEquals("user.info.query", recorded.getHeader("inner_action"))
        assertEquals("P-7", recorded.getHeader("systemCode"))
        val body = JSONObject(recorded.body.readUtf8())
        assertEquals("u-1", body.getString("userId"))
        assertEquals("user.info.query", body.getString("action"))
        assertEquals("P-7", body.getString("systemCode"))
        assertEquals("token-1", body.getString("token"))
        assertEquals("client-1", body.getString("clientId"))
        assertEquals("ticket-1", body.getString("ticket"))
        assertEquals("sys-tag", body.getString("__sysTag"))
    }

    @Test
    fun tokenErrorCodeIsNotSuccess() {
        server.enqueue(MockResponse().setBody("""{"code":102,"msg":"login expired"}"""))

        val response = ServiceFactory.createService(UserApi::class.java).query(QueryRequest()).execute().body()!!

        assertTrue(response.isTokenError)
        assertTrue(!response.isApiFailed)
    }

    @Test
    fun removedEventListenerHearsNoMoreCalls() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok"}"""))
        var started = 0
        val listener = object : EventListener() {
            override fun callStart(call: okhttp3.Call) { started++ }
        }
        HttpClientManager.addEventListener(listener)
        HttpClientManager.removeEventListener(listener)

        ServiceFactory.createService(UserApi::class.java).query(QueryRequest()).execute()

        assertEquals(0, started)
    }

    @Test
    fun interceptorAddedForBizTypeRunsOnItsRequests() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok"}"""))
        var seen = 0
        NetworkingFacade.addInterceptor(Interceptor { chain -> seen++; chain.proceed(chain.request()) }, "user")

        NetworkingFacade.serviceCache["user"]!!.create(UserApi::class.java).query(QueryRequest()).execute()

        assertEquals(1, seen)
    }

    @Test
    fun bizServiceGoesToTheSupplyChainHost() {
        val request = ServiceFactory.createBizService(UserApi::class.java).query(QueryRequest()).request()

        assertEquals("supplychainapp.appcorp.example", request.url().host())
    }
}
