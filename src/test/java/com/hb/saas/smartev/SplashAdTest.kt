/*
 * Checks the cold-start splash ad against a local ad server. The server answers image paths with
 * 64 zero bytes and every other path with one ad for the splash unit, whose image URL points back
 * at the same server. The test first confirms that the app's start enqueued the preload work. It
 * then points AdsManager at the local server, prepares the unit and waits until it is cached,
 * opens the splash activity and clicks skip. The order matters, because the unit can only be
 * prepared after AdsManager has been given the local server. The @After step undoes the
 * process-wide state that the app's start leaves behind.
 */
package com.hb.saas.smartev

import android.os.Looper
import android.view.View
import androidx.work.WorkManager
import com.cytavel.ads.R
import com.cytavel.ads.await
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.download.DownloadManager
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.splash.HBSplashPageView
import com.cytavel.hiubt.HiUbtManager
import com.hb.saas.smartev.init.PermissionLifecycleCallbacks
import com.hb.saas.smartev.webkit.web.SaaSEVRealmWebActivity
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Cold start: the app's start hands the splash preload to WorkManager, which caches the splash ad from
 * the ad server (a local server); the launch screen shows it, and the tenant page opens when it is skipped.
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own (its instrumentedPackages differ from the other app tests'), as in a fresh process: the work of
// earlier tests' app starts does not hold up WorkManager's threads.
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class],
    instrumentedPackages = ["com.hb.saas.smartev.SaaSEVApp", "com.hb.saas.smartev.SaaSEVSplashActivity"])
class SplashAdTest {
    /**
     * One server per test instance; it is started inside the test and shut down in stop().
     */
    private val server = MockWebServer()

    @After
    fun stop() {
        server.shutdown()
        // Clears the static "instance" field by reflection, so the HiUbtManager singleton created
        // by this app start is not carried into a later test.
        HiUbtManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        PermissionLifecycleCallbacks.permissionRequested = false
    }

    @Test
    fun theCachedSplashAdIsShownAndSkippingItOpensTheTenantPage() {
        val unit = SaaSEVSplashActivity.SPLASH_AD_UNIT_ID
        // The URL of the image is read from the running server when a request comes in, so the ad
        // always names this server's own port.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.endsWith(".png")) MockResponse().setBody(Buffer().write(ByteArray(64)))
                else MockResponse().setBody(
                    """{"code":0,"msg":"","data":{"adm":[{"impid":"$unit","traceId":"t1","creative":[{"id":"c1",""" +
                        """"templateId":"temp_img","segment":{"image":{"url":"${server.url("/splash.png")}"}},""" +
                        """"ext":{"showTimeLimit":3000,"displayPeriod":[{"start":"2000-01-01 00:00:00","end":"2999-12-31 23:59:59"}]}}]}]}}""")
        }
        // Started before its URL is handed to Retrofit.
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // the app's start enqueued the preload (its ad server has no connection here)
        assertNotNull(WorkManager.getInstance(app).getWorkInfoById(DownloadManager.pendingWorkRequest!!.id).get())
        // the same preload on the local ad server
        AdsManager.init(app, RetrofitAdConfig(Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build()))
        HBSplashPageView.prepareAdUnit(unit)
        // takeIf gives a non-null value only once checkAdUnit reports the unit as cached; that
        // non-null value is what await waits for.
        assertNotNull(await { true.takeIf { HBSplashPageView.checkAdUnit(unit) } })

        // setup() takes the activity through create, start and resume.
        val splash = Robolectric.buildActivity(SaaSEVSplashActivity::class.java).setup().get()
        val skip = await { splash.findViewById<View>(R.id.tv_skip) }
        assertNotNull(skip)
        // After 600 ms the ad, limited to 3000 ms, is still on screen, so no activity may have
        // been started yet.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)

        skip!!.performClick()
        // Runs the click's posted work, so the start of the web activity is recorded before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SaaSEVRealmWebActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
    }
}
