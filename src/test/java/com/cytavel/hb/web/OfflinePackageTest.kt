/*
 * Builds a one-page zip in memory, hashes it, and serves a package list with two entries that
 * point at that zip, "biz" with its real MD5 and "broken" with another. The container is
 * initialised against the server, a remote check is started, and the test polls until "biz" is
 * installed. It then asks the web interceptor for a page of each package: the good one must come
 * from disk, the other must get null. waitFor idles the main looper while it polls so that work
 * posted there can finish.
 */
package com.cytavel.hb.web

import android.app.Application
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.cytavel.hb.web.offline.HbBizInstallStatus
import com.cytavel.hb.web.offline.entity.RemotePkgRequestV3
import com.cytavel.hb.web.offline.pkg.OfflinePkgManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The container checks the package list, downloads a package, verifies and unpacks it, and serves the page from disk. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflinePackageTest {
    /**
     * One server per test instance, shut down in tearDown; it is started only after its dispatcher
     * is set.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun downloadedPackageIsServedFromDiskAndABadMd5IsRefused() {
        val page = "<html>offline page</html>"
        // use closes the ZipOutputStream, which writes the zip's central directory before
        // toByteArray reads the bytes.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use {
                it.putNextEntry(ZipEntry("index.html"))
                it.write(page.toByteArray())
                it.closeEntry()
            }
        }.toByteArray()
        // Lowercase hex, two digits per byte, the form the list JSON carries; a byte of 0x0a
        // becomes "0a".
        val md5 = MessageDigest.getInstance("MD5").digest(zip).joinToString("") { "%02x".format(it) }
        // Routing by path lets the list and the zip be fetched any number of times; any other path
        // gets a 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/pkg/list" -> MockResponse().setBody(
                    """{"code":0,"data":{"pkgInfoList":[""" +
                        item("biz", server.url("/pkg/biz.zip").toString(), md5) + "," +
                        item("broken", server.url("/pkg/biz.zip").toString(), "0".repeat(32)) + "]}}"
                )
                "/pkg/biz.zip" -> MockResponse().setBody(Buffer().write(zip))
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()

        // The container is set up once per process: a set-up done before this test keeps its own gateway, so the
        // package list is asked from this server the way OfflineManager.checkAndUpdatePkg asks it.
        initialize(app) {
            configureInfo {
                serverGateway = server.url("/pkg/list").toString()
                env = "pro"
                appName = "SmartEV"
            }
            addConfigBlock { setFlag2(false) }
        }
        // Initialisation completes asynchronously, and getOfflineCache stays null until it has.
        waitFor { HbWebFacade.getOfflineCache() != null }
        val bizManager = HbWebFacade.getOfflineCache()!!
        // The owner is created already RESUMED and never changes state, so it stays active for the
        // whole test.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle(): Lifecycle = registry
        }
        bizManager.observeStatus("biz", owner) {}
        bizManager.observeStatus("broken", owner) {}

        val request = RemotePkgRequestV3("SmartEV", "1.0", mutableListOf(), "pro", null, null, null)
        OfflinePkgManager.checkRemotePackage(app, null, server.url("/pkg/list").toString(), request, null) {}
        // The check downloads /pkg/biz.zip for both entries; if "biz" is not installed within
        // fifteen seconds, waitFor fails.
        waitFor { bizManager.getInstallStatus("biz") == HbBizInstallStatus.BIZ_INSTALL_COMPLETED }

        // The path /biz/latest/index.html maps to the "biz" package's index.html, whose bytes and
        // MIME type are checked next.
        val response = HbWebFacade.getInterceptor().interceptRequest(null, request("https://m.rideapp.example/biz/latest/index.html"))
        assertNotNull(response)
        assertEquals(page, response!!.data.readBytes().decodeToString())
        assertEquals("text/html", response.mimeType)
        // A package whose bytes do not match the listed MD5 is never installed, so its pages go to the network.
        assertEquals(HbBizInstallStatus.BIZ_NOT_EXIST, bizManager.getInstallStatus("broken"))
        assertNull(HbWebFacade.getInterceptor().interceptRequest(null, request("https://m.rideapp.example/broken/latest/index.html")))
        // The installed version is the pkgVersion of the list item, which is 1.0.0 for every item.
        assertEquals("1.0.0", bizManager.getCurrentVersion("biz"))
    }

    /**
     * Builds one pkgInfoList entry; only name, URL and MD5 vary, and every other field is fixed.
     */
    private fun item(name: String, url: String, md5: String) =
        """{"pkgInfoId":"1","pkgInfoName":"$name","pkgId":"1","pkgUrl":"$url","pkgSize":1,"pkgMd5":"$md5",""" +
            """"pkgVersion":"1.0.0","forcedUpdate":0,"h5PkgVersion":"1.0.0"}"""

    /**
     * A minimal main-frame GET request with no headers; only the URL differs between calls.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    /**
     * Idles the main looper between tries so tasks posted there run; after fifteen seconds, about
     * 750 tries at 20 ms each, check throws IllegalStateException.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
