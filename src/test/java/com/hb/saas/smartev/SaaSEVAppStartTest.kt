/*
 * Starts the real application under Robolectric and drives it as a user and its web pages would.
 * The splash hands over to the web activity, pages call native bridges through the AppFunctions
 * JavaScript interface, and links go through the router. Local MockWebServer instances answer for
 * the platform, payment gateway, A/B and package servers. Each server is reached through a config
 * field or registry entry that the test sets and, where shown, puts back. Background work is
 * waited for by idling the main looper and sleeping between short polls, and bridge answers are
 * read back from the last script the web view evaluated.
 */
package com.hb.saas.smartev

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.MutableContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.cytavel.ads.MobileAds
import com.cytavel.allpay.AllPay
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.callback.PaymentCallback
import com.cytavel.allpay.paycomponent.model.entity.AllPayCoreModel
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.sign.SignCallback
import com.cytavel.allpay.sign.model.HBSignErrorType
import com.cytavel.allpay.sign.model.entity.UnSignContractBean
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.abtest.core.network.UrlRegistry
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.offline.entity.RemotePkgRequestV3
import com.cytavel.hb.web.offline.pkg.OfflinePkgManager
import com.cytavel.hb.web.view.OhoWebView
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.networking.http.core.ServiceFactory
import com.cytavel.router.Router
import com.dalbelio.hybrid.control.HybridControl
import com.hb.saas.smartev.helper.SharedPrefsHelper
import com.hb.saas.smartev.init.PermissionLifecycleCallbacks
import com.hb.saas.smartev.webkit.web.SaaSEVRealmWebActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowConnectivityManager
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.concurrent.CountDownLatch
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The app as the manifest starts it: SaaSEVApp.onCreate, the splash, the web page with its JS bridges and
 * the router. (The theme store itself is covered by AppLayerTest.)
 */
@RunWith(RobolectricTestRunner::class)
// instrumentedPackages makes this configuration differ from the other tests', so the app starts in a
// sandbox of its own, as in a fresh process, and leaves no state behind for them.
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.hb.saas.smartev.SaaSEVApp"])
class SaaSEVAppStartTest {

    /**
     * The device has no internet connection (only the local test servers are reached), so the start does
     * not look up the public IP.
     */
    @Implements(ConnectivityManager::class)
    class NoInternet : ShadowConnectivityManager() {
        /**
         * A null active network makes the app see no connection.
         */
        @Implementation
        override fun getActiveNetworkInfo(): NetworkInfo? = null
    }


    /**
     * The splash is expected to open this URL, which carries the tenant id in its query; the other
     * tests open it as their page.
     */
    private val tenantUrl = "https://web.example?tenantId=t_cn_tenant"
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** Robolectric keeps static state between the tests of a sandbox; a process starts HiUBT once. */
    @After
    fun endProcess() {
        // Clears HiUbtManager's private instance field by reflection, so the next test's start
        // creates it anew.
        HiUbtManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Reset so that each test begins with no permission request made, as in a fresh process.
        PermissionLifecycleCallbacks.permissionRequested = false
    }

    @Test
    fun appStartsAndTheSplashOpensTheTenantPageAfterHalfASecond() {
        // The manifest's application class was created and started, not the plain Application the
        // other tests use.
        assertTrue(app is SaaSEVApp)
        val splash = Robolectric.buildActivity(SaaSEVSplashActivity::class.java).setup().get()
        // At 400 ms the splash has started nothing; after 100 ms more, 500 in all, it starts the
        // web activity with the tenant URL.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(SaaSEVRealmWebActivity::class.java.name, next.component?.className)
        assertEquals(tenantUrl, next.getStringExtra("url"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun webPageLoadsInOhoWebViewWithTheAppFunctionsBridge() {
        // openPage idles the looper once, but the load itself can come later, hence the poll
        // below.
        val webView = openPage(tenantUrl)
        assertTrue(webView is OhoWebView)
        // The container checks for an offline package of the page first, then loads it.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(webView).lastLoadedUrl != null) break
            Thread.sleep(20)
        }
        assertEquals(tenantUrl, shadowOf(webView).lastLoadedUrl)
        // The bridge object registered under AppFunctions is a HybridControl, the same object
        // callNative below uses.
        assertTrue(shadowOf(webView).getJavascriptInterface("AppFunctions") is HybridControl)
    }

    @Test
    fun webPageAsksForTheLocationPermissionWithTheAppsReason() {
        openPage(tenantUrl)
        // The dialog is found through the tags its title and content views carry, and its texts
        // come from the app's permission reason.
        val dialog = ShadowDialog.getLatestDialog()
        // The permission dialog appears as soon as the page opens, with no bridge call needed.
        assertTrue(dialog.isShowing)
        val root = dialog.window!!.decorView
        assertEquals("申请定位权限", root.findViewWithTag<TextView>("tag_title_text_view").text.toString())
        assertEquals("用于蓝牙扫描附近车辆", root.findViewWithTag<TextView>("tag_content_text_view").text.toString())
    }

    @Test
    fun pageStoresAndReadsTheLoginTokensThroughTheBridge() {
        // Storing the tokens asks the platform for a client id: the platform is a local server here.
        val platform = MockWebServer()
        // The queued answer's data is the client id the app keeps.
        platform.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":"client-1"}"""))
        platform.start()
        // Pointing the shared config at the local server before the page opens sends the client id
        // request there.
        ServiceFactory.config.baseUrl = platform.url("/api/").toString()
        try {
            val webView = openPage(tenantUrl)
            val token = JSONObject().put("userGuid", "guid-1").put("token", "token-1").put("ticket", "ticket-1")
                .put("mobile", "13800000000")
            // The set call's answer is not checked, but callNative waits for it before the get is
            // sent.
            callNative(webView, "oho_web_h5", "smartev_setTokenAndKey", token.toString(), "set-1")
            callNative(webView, "oho_web_h5", "smartev_getTokenAndKey", "", "get-1")

            // The get's answer holds the stored fields, mobile included.
            val answer = lastCallback(webView)
            assertEquals("get-1", answer.getString("callbackId"))
            val data = answer.getJSONObject("data")
            assertEquals("guid-1", data.getString("userGuid"))
            assertEquals("token-1", data.getString("token"))
            assertEquals("13800000000", data.getString("mobile"))

            // The request carries the stored token and ticket, each under its own name; the platform's
            // answer is kept as the app's client id.
            val asked = platform.takeRequest(5, TimeUnit.SECONDS)!!
            assertEquals("/api/", asked.path)
            val sent = JSONObject(asked.body.readUtf8())
            assertEquals("token-1", sent.getString("token"))
            assertEquals("ticket-1", sent.getString("ticket"))
            // Polls for about one second until the answer has been written to shared preferences.
            for (i in 0 until 50) {
                shadowOf(Looper.getMainLooper()).idle()
                if (SharedPrefsHelper.getString(app, "client_id_cache_key") == "client-1") break
                Thread.sleep(20)
            }
            assertEquals("client-1", SharedPrefsHelper.getString(app, "client_id_cache_key"))
        } finally {
            platform.shutdown()
        }
    }

    @Test
    fun allPayAnswersNotLoggedInWithoutATokenAndAsksTheGatewayWithOne() {
        val gateway = MockWebServer()
        gateway.start()
        ServiceFactory.config.baseUrl = gateway.url("/gateway/").toString()
        try {
            val webView = openPage(tenantUrl)
            // The web view's context is a MutableContextWrapper whose base is the page activity,
            // and AllPay is called with that activity.
            val page = (webView.context as MutableContextWrapper).baseContext as Activity
            // Asking for WeChat Pay's app id sets AllPay up on the app's API server.
            callNative(webView, "Third", "getWXPayAppId", "", "wx-1")
            val results = mutableListOf<String>()
            AllPay.unsignContract(page, UnSignContractBean().apply { businessType = "EV_RIDE" }, object : SignCallback {
                override fun onSuccess() { results.add("success") }
                override fun onFailure(code: Int, msg: String) { results.add("failure:$code") }
            })
            // Up to 100 polls, 20 ms apart (about 2 s), for the sign callback.
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (results.isNotEmpty()) break
                Thread.sleep(20)
            }
            // No token stored: answered locally as not logged in, nothing sent.
            assertEquals(listOf("failure:${HBSignErrorType.NOT_LOGIN.errorCode}"), results)
            assertEquals(0, gateway.requestCount)

            // With a user's token stored, the cashier asks the gateway with it.
            SharedPrefsHelper.putString(app, "user_token_cache_key", "token-1")
            // Queued before the cashier starts; only the request is checked, not how the answer is
            // handled.
            gateway.enqueue(MockResponse().setBody("""{"code":5001,"msg":"no channels"}"""))
            AllPay.startAllPayCashier(page, AllPayCoreModel(businessType = "EV_RIDE", businessScene = "RIDE",
                payMoney = "1.00", orderInfoBean = listOf(OrderInfoBean().apply { orderId = "o-1" })), object : PaymentCallback {
                override fun onSuccess() {}
                override fun onFailure(errorCode: Int, errorMsg: String?) {}
            })
            shadowOf(Looper.getMainLooper()).idle()
            // Reads the cashier's first request to the gateway, waiting up to 5 s.
            val sent = JSONObject(gateway.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())
            assertEquals("com.alphapay.getPayChannel", sent.getString("action"))
            assertEquals("token-1", sent.getString("token"))
        } finally {
            gateway.shutdown()
            // Clearing AllPay's config undoes, for later tests, the setup that getWXPayAppId did.
            AllPayConfigManager.config = null
        }
    }

    @Test
    fun experimentLookupReachesTheAbServerOfTheAppsEnvironment() {
        // The start started the A/B SDK on the app's environment "pro": its server is the registry's entry for "pro",
        // a local server here.
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Every request is answered: only one whose body holds the single-result action gets
            // the experiment, and the others get a plain success. Reading a clone leaves the
            // recorded body unread.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (!request.body.clone().readUtf8().contains("get.ab.single.result")) """{"code":0,"data":"ok"}"""
                else """{"code":0,"data":{"experimentId":"E1","versionId":"B","timeToLive":600000}}""")
        }
        server.start()
        // put returns the previous entry; the !! requires one for pro, and finally puts it back.
        val proServer = UrlRegistry.urls.put("pro", server.url("/ab").toString())!!
        try {
            val answered = CountDownLatch(1)
            var remote: AbTestResult? = null
            // The callback may come on another thread, so a latch waits up to 10 s for it.
            AbTestManager.getInstance().getAbTestResult("E1", "A", 10000) { remote = it; answered.countDown() }
            assertTrue(answered.await(10, TimeUnit.SECONDS))
            assertEquals("B", remote!!.versionID)
            assertEquals(AbTestResult.ONLINE, remote!!.type)
            // The server's version is kept for the app's cached lookups.
            val deadline = System.currentTimeMillis() + 5000
            while (AbTestManager.getInstance().getABTestCacheResultWithId(app, "E1", "A").versionID != "B" &&
                System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertEquals("B", AbTestManager.getInstance().getABTestCacheResultWithId(app, "E1", "A").versionID)
        } finally {
            UrlRegistry.urls["pro"] = proServer
            server.shutdown()
        }
    }

    @Test
    fun pageThemeBridgeUpdatesAndReadsTheTheme() {
        val webView = openPage(tenantUrl)
        val update = JSONObject().put("config", JSONObject().put("switchColor", "#FF000000"))
        // params is JSON text whose config holds the new theme, and the answer reports success.
        callNative(webView, "oho_web_realm", "smartev_updateThemeConfig", update.toString(), "theme-1")
        assertTrue(lastCallback(webView).getJSONObject("data").getBoolean("success"))

        // Read back through the same bridge, the theme holds the new color.
        callNative(webView, "oho_web_realm", "smartev_getThemeConfig", "", "theme-2")
        assertEquals("#FF000000", lastCallback(webView).getJSONObject("data").getJSONObject("config").getString("switchColor"))
    }

    @Test
    fun pageReadsTheBluetoothStateThroughTheBleBridge() {
        // Bluetooth is on and the scan and connect permissions are granted, so the bridge can read
        // the adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val webView = openPage(tenantUrl)
        callNative(webView, "lite_ble", "lite_getBluetoothAdapterState", "", "ble-1")
        val answer = lastCallback(webView)
        assertEquals("ble-1", answer.getString("callbackId"))
        // data is parsed from its text form, which works whether it arrives as a JSON string or as
        // an object.
        assertTrue(answer.toString(), JSONObject(answer.get("data").toString()).getBoolean("available"))
    }

    @Test
    fun pageClosesTheBleConnectionAndGetsTheAnswerOnItsOwnCallbackId() {
        val webView = openPage(tenantUrl)
        // Only the callback id is checked, since each call is answered on the id it was sent with.
        callNative(webView, "lite_ble", "lite_closeBLEConnection", """{"removeBondRelation":false}""", "close-1")
        assertEquals("close-1", lastCallback(webView).getString("callbackId"))
    }

    @Test
    fun ohoWebRouteHttpUrlsAndAdLinksReachTheWebPageThroughTheRouter() {
        val page = "https://web.example/page?id=1"
        // The page URL is encoded so that its own query stays inside the single webUrl value.
        Router.open(app, "https://web.example/ohoWeb?webUrl=" + URLEncoder.encode(page, "utf-8"))
        val fromRoute = shadowOf(app).nextStartedActivity
        assertEquals(SaaSEVRealmWebActivity::class.java.name, fromRoute.component?.className)
        assertEquals(page, fromRoute.getStringExtra("url"))

        // The router's own routes carry no scheme or host.
        Router.open(app, "/ohoWeb?webUrl=" + URLEncoder.encode(page, "utf-8"))
        // Each nextStartedActivity call takes the oldest recorded start, so each route is read
        // right after it is opened.
        assertEquals(page, shadowOf(app).nextStartedActivity.getStringExtra("url"))

        // A plain http link that matches no route goes to the web activity, with the link as its
        // url.
        Router.open(app, "https://web.example/news?id=2")
        val fromHttp = shadowOf(app).nextStartedActivity
        assertEquals(SaaSEVRealmWebActivity::class.java.name, fromHttp.component?.className)
        assertEquals("https://web.example/news?id=2", fromHttp.getStringExtra("url"))

        // A tapped ad creative's link (banner page, splash, shake) goes through the app's jump listener the same way.
        MobileAds.openLink(app, "https://web.example/landing")
        val fromAd = shadowOf(app).nextStartedActivity
        assertEquals(SaaSEVRealmWebActivity::class.java.name, fromAd.component?.className)
        assertEquals("https://web.example/landing", fromAd.getStringExtra("url"))
    }

    @Test
    fun anInstalledOfflinePackagesPageIsServedThroughThePagesClient() {
        val page = "<html>offline page</html>"
        // Builds a zip holding one index.html with the page text.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("index.html")); it.write(page.toByteArray()) }
        }.toByteArray()
        // Takes the MD5 of the zip bytes as lowercase hex, two digits per byte, which the list
        // entry carries as pkgMd5.
        val md5 = MessageDigest.getInstance("MD5").digest(zip).joinToString("") { "%02x".format(it) }
        val server = MockWebServer()
        server.start()
        // MockWebServer answers in queue order: the package list request gets the first response,
        // and the download of pkgUrl gets the zip.
        server.enqueue(MockResponse().setBody("""{"code":0,"data":{"pkgInfoList":[{"pkgInfoName":"biz","pkgUrl":""" +
            """"${server.url("/biz.zip")}","pkgMd5":"$md5","pkgVersion":"1.0.0","h5PkgVersion":"1.0.0"}]}}"""))
        server.enqueue(MockResponse().setBody(Buffer().write(zip)))
        try {
            // Waits up to 5 s for the offline cache that the app start sets up.
            for (i in 0 until 250) {
                if (HbWebFacade.getOfflineCache() != null) break
                Thread.sleep(20)
            }
            val list = RemotePkgRequestV3("SaaSSmartEV", "1.0", mutableListOf(), "pro", null, null, null)
            OfflinePkgManager.checkRemotePackage(app, null, server.url("/pkg/list").toString(), list, null) {}
            // Up to 250 polls (about 5 s) until biz is installed at its listed version.
            for (i in 0 until 250) {
                shadowOf(Looper.getMainLooper()).idle()
                if (HbWebFacade.getOfflineCache()!!.getCurrentVersion("biz") == "1.0.0") break
                Thread.sleep(20)
            }

            // The page of the package, opened after the install, is answered from the unpacked package.
            val url = "https://m.rideapp.example/biz/latest/index.html"
            val webView = openPage(url)
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            // The shadow WebView does not fetch pages, so the page's client is asked directly for
            // the response.
            val response = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request)!!
            assertEquals("text/html", response.mimeType)
            assertEquals(page, response.data.readBytes().decodeToString())
        } finally {
            server.shutdown()
        }
    }

    private fun openPage(url: String): WebView {
        // The url extra is the one the splash passes, and setup runs the activity through create,
        // start and resume.
        val intent = android.content.Intent(app, SaaSEVRealmWebActivity::class.java).putExtra("url", url)
        val activity = Robolectric.buildActivity(SaaSEVRealmWebActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The web view is found by walking the view tree, not by id.
        return findWebView(activity.window.decorView)!!
    }

    private fun findWebView(view: View): WebView? {
        // Searches depth-first: the first WebView in child order is returned, or null if there is
        // none.
        if (view is WebView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findWebView(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    /**
     * Builds the call object the page script sends, with params as a string, and calls the bridge
     * directly.
     */
    private fun callNative(webView: WebView, classMap: String, method: String, params: String, callbackId: String) {
        val call = JSONObject().put("classMap", classMap).put("method", method).put("params", params)
            .put("callbackId", callbackId)
        (shadowOf(webView).getJavascriptInterface("AppFunctions") as HybridControl).callNative(call.toString())
        // Polls up to 250 times (about 5 s) until the last answer carries this callbackId; on
        // timeout it returns quietly and the caller's checks fail.
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (lastCallbackOrNull(webView)?.optString("callbackId") == callbackId) return
            Thread.sleep(20)
        }
    }

    private fun lastCallbackOrNull(webView: WebView): JSONObject? {
        // Prefers the last evaluated script and falls back to the last loaded URL; if neither
        // exists, it returns null.
        val js = shadowOf(webView).lastEvaluatedJavascript ?: shadowOf(webView).lastLoadedUrl ?: return null
        val start = js.indexOf("callBack(")
        if (start < 0) return null
        // The JSON is the text between callBack( and the last closing parenthesis.
        return JSONObject(js.substring(start + "callBack(".length, js.lastIndexOf(')')))
    }

    /**
     * Throws if no answer has been seen.
     */
    private fun lastCallback(webView: WebView): JSONObject = lastCallbackOrNull(webView)!!
}
