/*
 * Runs NetCertManager.checkCertUpdate with the platform gateway pointed at a MockWebServer. The
 * test sets up metrics, the network layer with signing off, and the config center. It then swaps
 * the gateway's platform environment for LocalPlatformEnvironment, whose host is the server URL
 * kept in the companion. After the request's action is checked, the prefs are polled until the MD5
 * arrives. Only then are the stored expiry and the certificate file checked.
 */
package com.cytavel.deviceinfo.cert

import android.app.Application
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.deviceinfo.util.DeviceInfoPrefs
import com.cytavel.gateway.GatewayManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.gateway.enviroment.platform.PlatformEnvironment
import com.cytavel.hiubt.UbtTestSetup
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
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
import java.io.File
import java.util.concurrent.TimeUnit

/** With no stored expiry the certificate is fetched from the platform gateway (a local server) and stored. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetCertManagerTest {

    /** The "pro" endpoint is chosen while the environment is constructed, so the host is read from [platformHost]. */
    private class LocalPlatformEnvironment : PlatformEnvironment("pro") {
        /**
         * Reads platformHost on every call, so the host in effect is whatever the companion holds
         * at that time.
         */
        override fun getHost() = platformHost
    }

    companion object {
        /**
         * Companion state shared by every instance. The test sets it before installing the
         * environment.
         */
        private var platformHost = ""
    }

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        // The sandbox is shared: the platform line goes back to its own "pro" environment (it registers itself).
        GatewayManager.getInstance().environments[BizTypeEnum.PLATFORM.bizType] = PlatformEnvironment("pro")
    }

    @Test
    fun missingCertificateIsFetchedAndStored() {
        // The test expects certificateMd5, expirationTime and certificate to land in the prefs and
        // the file unchanged.
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"certificate":"PEM-1",
            "certificateMd5":"md5-1","expirationTime":4102444800000}}"""))
        server.start()
        val app = RuntimeEnvironment.getApplication()
        UbtTestSetup.ensureInit(app)
        // The network layer is set up for stage pro with request signing switched off.
        ServiceFactory.init(app, NetworkConfig().apply { signEnabled = false }, "pro")
        ConfigCenterManager.initialize(app)
        platformHost = server.url("/").toString().trimEnd('/')
        // Replaces the entry under the platform's bizType, so platform requests use the local
        // host.
        GatewayManager.getInstance().environments[BizTypeEnum.PLATFORM.bizType] = LocalPlatformEnvironment()

        NetCertManager.checkCertUpdate(app)

        // Waits up to 10 s for the request. The !! fails the test if none came.
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("client.certificate.query", JSONObject(request.body.readUtf8()).getString("action"))
        val prefs = DeviceInfoPrefs.getPrefs(app)
        val deadline = System.currentTimeMillis() + 5000
        // The prefs are filled after the response is handled, so they are polled every 50 ms for
        // up to 5 s before the asserts run.
        while (prefs.getString("lastCertMD5Key", "") != "md5-1" && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertEquals("md5-1", prefs.getString("lastCertMD5Key", ""))
        assertEquals(4102444800000L, prefs.getLong("expirationTimeKey", 0))
        // The certificate text is stored in netdeviceinfo.cert.pem in the app's files directory.
        assertEquals("PEM-1", File(app.filesDir, "netdeviceinfo.cert.pem").readText())
    }
}
