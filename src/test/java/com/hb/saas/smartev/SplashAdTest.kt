package com.hb.saas.smartev

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.cytavel.ads.R
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.splash.worker.HBSplashLoadDataWorker
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.UbtTestSetup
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
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Cold start: the start-up preload caches the splash ad from the ad server (a local server); the
 * launch screen shows it, and the tenant page opens when it is skipped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashAdTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun theCachedSplashAdIsShownAndSkippingItOpensTheTenantPage() {
        val unit = SaaSEVSplashActivity.SPLASH_AD_UNIT_ID
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.endsWith(".png")) MockResponse().setBody(Buffer().write(ByteArray(64)))
                else MockResponse().setBody(
                    """{"code":0,"msg":"","data":{"adm":[{"impid":"$unit","traceId":"t1","creative":[{"id":"c1",""" +
                        """"templateId":"temp_img","segment":{"image":{"url":"${server.url("/splash.png")}"}},""" +
                        """"ext":{"showTimeLimit":3000,"displayPeriod":[{"start":"2000-01-01 00:00:00","end":"2999-12-31 23:59:59"}]}}]}]}}""")
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // as the app's network and metrics set-up do
        ConfigCenterManager.initialize(app)
        UbtTestSetup.ensureInit(app)
        AdsManager.init(app, RetrofitAdConfig(Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build()))
        // HBSplashPageView.prepareAdUnit hands this worker to WorkManager at app start.
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(UUID.randomUUID(), Data.Builder().putString("adUnitId", unit).build(), emptyList(),
            WorkerParameters.RuntimeExtras(), 1, executor, WorkManagerTaskExecutor(executor),
            WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> SettableFuture.create<Void>() },
            { _, _, _ -> SettableFuture.create<Void>() })
        assertEquals(ListenableWorker.Result.success(), HBSplashLoadDataWorker(app, params).doWork())

        val splash = Robolectric.buildActivity(SaaSEVSplashActivity::class.java).setup().get()
        var skip: View? = null
        val end = System.currentTimeMillis() + 10_000
        while (skip == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            skip = splash.findViewById(R.id.tv_skip)
            Thread.sleep(20)
        }
        assertNotNull(skip)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)

        skip!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SaaSEVRealmWebActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
    }
}
