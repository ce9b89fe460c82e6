package com.cytavel.configcenterclient

import android.app.Application
import com.cytavel.networking.http.core.BaseUrlSelector
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigCenterFetchTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun fetchedModuleIsCachedAndListenerNotified() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"saas_oho":{"moduleCode":"saas_oho",
            "appVersion":"1.0","dataVersion":3,"data":[{"keyCode":"oho_realm_cfg","keyType":"string",
            "keyValue":"realm-A","actionCode":"insert","grayVersion":0}]}}}"""))
        server.start()
        val app = RuntimeEnvironment.getApplication()
        ServiceFactory.init(app, NetworkConfig().apply { signEnabled = false }, "pro")
        ConfigCenterManager.initialize(app)
        val manager = ConfigCenterManager.requireInstance()
        val updated = CountDownLatch(1)
        manager.addModuleListener("saas_oho", object : UpdateListener {
            override fun onSuccess() = updated.countDown()
            override fun onFailure() {}
        })
        val retrofit = ServiceFactory.create(object : BaseUrlSelector() {
            override fun url() = server.url("/").toString()
            override fun onTestFailed() {}
        })

        manager.init(ConfigCenterConfig(retrofit, emptyList(),
            ClientInfo("SaaSSmartEV", "P-7", "1.0", "uuid-1", arrayOf("saas_oho"), "0571", "ssid-1", null),
            configCenterUrl = server.url("/config").toString()))

        assertTrue(updated.await(10, TimeUnit.SECONDS))
        // The listener hears of the update inside the write transaction, so the value shows once it commits.
        val deadline = System.currentTimeMillis() + 5000
        while (manager.getModuleConfig("saas_oho").getString("oho_realm_cfg", null) == null &&
            System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertEquals("realm-A", manager.getModuleConfig("saas_oho").getString("oho_realm_cfg", null))
        assertTrue(manager.isModuleUpdated("saas_oho"))
        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("user.mobileconfig.getConfig", body.getString("action"))
        assertEquals("saas_oho", body.getJSONArray("modules").getJSONObject(0).getString("moduleCode"))
    }
}
