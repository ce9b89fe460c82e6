package com.cytavel.bundlelibrary.phWeb

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cytavel.bifrost.services.ActivityResultCallback
import com.cytavel.bifrost.services.IBifrostService
import com.cytavel.bundlelibrary.R
import com.cytavel.bundlelibrary.phWeb.bridge.WebViewPool
import com.cytavel.bundlelibrary.web.hybrid.service.HybridNavBarService
import com.cytavel.bundlelibrary.web.hybrid.service.HybridUBTBridgeService
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.UbtTestSetup
import com.cytavel.router.Router
import com.dalbelio.hybrid.HybridServiceLoader
import com.dalbelio.hybrid.control.HybridControl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/** The offline-package H5 container as PhWebStarter opens it when no route takes the URL. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhWebContainerTest {

    private val url = "https://web.example/hitch/index.html"

    @Test
    fun starterOpensTheContainerOnTheUrlAndTheNavBarBridgePutsTheDealHistoryButton() {
        // What the app registers at start, before the first page reads the bridge table.
        HybridServiceLoader.register(HybridNavBarService::class.java)
        forgetReadTable()
        val activity = open()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.flOfflineContainer) as PhWebFragment
        assertEquals(url, shadowOf(fragment.webView).lastLoadedUrl)

        page(fragment).callNative(
            """{"classMap":"NavBar","method":"initRightActionOrIcon",""" +
                """"params":"{\"type\":4,\"url\":\"https://web.example/history\"}","callbackId":"n1"}"""
        )
        shadowOf(Looper.getMainLooper()).idle()
        val button = activity.findViewById<TextView>(R.id.rightTextTv)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(activity.getString(R.string.web_right_action_deal_history), button.text.toString())
    }

    @Test
    fun ubtBridgeGivesThePageTheContainersLoadTimes() {
        HybridServiceLoader.register(HybridUBTBridgeService::class.java)
        forgetReadTable()
        val fragment = open().supportFragmentManager.findFragmentById(R.id.flOfflineContainer) as PhWebFragment

        page(fragment).callNative(
            """{"classMap":"UBTBridge","method":"getNativePerformanceTime",""" +
                """"params":"{\"callbackId\":\"u1\",\"callbackName\":\"onTimes\"}","callbackId":"u1"}"""
        )
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(fragment.webView).lastLoadedUrl
        assertTrue(answer, answer.startsWith("javascript:onTimes(") && answer.contains("\"callbackId\":\"u1\"") &&
            answer.contains("nativePageNavigationStartTime"))
    }

    @Test
    fun offlinePackagePageOpensOnTheUrlWithoutTheOfflineModule() {
        // The offline module is not in the app, so the container falls back to the online page.
        val fragment = open(offline = true).supportFragmentManager.findFragmentById(R.id.flOfflineContainer) as PhWebFragment
        assertEquals(url, shadowOf(fragment.webView).lastLoadedUrl)
    }

    @Test
    fun aWebViewReleasedToAPoolThatKeepsNoneIsDestroyed() {
        // The reuse count is not configured, so the pool keeps no idle WebView.
        val view = WebViewPool.getInstance().acquire(RuntimeEnvironment.getApplication())
        WebViewPool.getInstance().release(view)
        assertTrue(shadowOf(view).wasDestroyCalled())
    }

    @Test
    fun callersExtrasReachTheMiniProgramContainerWithThePage() {
        UbtTestSetup.ensureInit(RuntimeEnvironment.getApplication())
        ConfigCenterManager.initialize(RuntimeEnvironment.getApplication())
        Router.registerService(IBifrostService::class.java, "test", MiniProgramContainer::class.java, true)
        PhWebStarter.create(RuntimeEnvironment.getApplication(), MiniProgramContainer.URL)
            .launch(0, null, Bundle().apply { putString("from", "caller") })

        val params = MiniProgramContainer.params!!
        assertEquals("caller", params.getString("from"))
        assertEquals(MiniProgramContainer.URL, params.getString("url"))
    }

    /** A mini-program container that takes only its own URL and keeps what it is opened with. */
    class MiniProgramContainer : IBifrostService by (Proxy.newProxyInstance(IBifrostService::class.java.classLoader,
        arrayOf(IBifrostService::class.java), InvocationHandler { _, _, _ -> null }) as IBifrostService) {
        override fun isBifrostUrl(context: Context, url: String, requestCode: Int?, callback: ActivityResultCallback?, params: Bundle) =
            (url == URL).also { if (it) Companion.params = params }

        companion object {
            const val URL = "https://web.example/mini/index.html"
            var params: Bundle? = null
        }
    }

    private fun open(offline: Boolean = false): PhAgencyActivity {
        // The app starts HiUBT and the config center before any page opens.
        UbtTestSetup.ensureInit(RuntimeEnvironment.getApplication())
        ConfigCenterManager.initialize(RuntimeEnvironment.getApplication())
        val intent = PhWebStarter.create(RuntimeEnvironment.getApplication(), url).setUseOfflinePkg(offline).buildIntent()
        val activity = Robolectric.buildActivity(PhAgencyActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun page(fragment: PhWebFragment) =
        shadowOf(fragment.webView).getJavascriptInterface("AppFunctions") as HybridControl

    // The inflater reads the table once per process; tests share the process, so each starts and ends unread.
    @After
    fun forgetReadTable() {
        Class.forName("com.dalbelio.hybrid.HybridServiceInflater").getDeclaredField("mInstance")
            .apply { isAccessible = true }.set(null, null)
    }
}
