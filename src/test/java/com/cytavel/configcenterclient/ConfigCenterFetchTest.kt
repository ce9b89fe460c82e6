package com.cytavel.configcenterclient

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.networking.http.core.BaseUrlSelector
import com.cytavel.networking.http.core.ServiceFactory
import com.hb.saas.smartev.SaaSEVAppStartTest
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.hb.saas.smartev.SaaSEVApp"])
class ConfigCenterFetchTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        HiUbtManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun fetchedModuleIsCachedAndListenerNotified() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"saas_oho":{"moduleCode":"saas_oho",
            "appVersion":"1.0","dataVersion":3,"data":[{"keyCode":"oho_realm_cfg","keyType":"string",
            "keyValue":"realm-A","actionCode":"insert","grayVersion":0}]}}}"""))
        val manager = fetchFromServer()
        awaitUpdate(manager)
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

    @Test
    fun successWithoutDataNotifiesTheListener() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok"}"""))
        val manager = fetchFromServer()
        awaitUpdate(manager)
        assertTrue(manager.isModuleUpdated("saas_oho"))
    }

    private fun awaitUpdate(manager: ConfigCenterManager) {
        val updated = CountDownLatch(1)
        manager.addModuleListener("saas_oho", object : UpdateListener {
            override fun onSuccess() = updated.countDown()
            override fun onFailure() {}
        })
        assertTrue(updated.await(10, TimeUnit.SECONDS))
    }

    private fun fetchFromServer(): ConfigCenterManager {
        server.start()
        // The app's start set the fetch up (its modules, from the API server, which has no connection here);
        // the fetch is started again on a local server with the app's client info.
        val manager = ConfigCenterManager.requireInstance()
        val clientInfo = manager.getConfiguration()
        val startFetchEnded = CountDownLatch(1)
        manager.addModuleListener("saas_oho", object : UpdateListener {
            override fun onSuccess() = startFetchEnded.countDown()
            override fun onFailure() = startFetchEnded.countDown()
        })
        assertTrue(startFetchEnded.await(10, TimeUnit.SECONDS))
        ConfigCenterUpdater::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val retrofit = ServiceFactory.create(object : BaseUrlSelector() {
            override fun url() = server.url("/").toString()
            override fun onTestFailed() {}
        })

        manager.init(ConfigCenterConfig(retrofit, emptyList(),
            clientInfo,
            configCenterUrl = server.url("/config").toString()))
        return manager
    }
}
