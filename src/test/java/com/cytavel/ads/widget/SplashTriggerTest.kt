package com.cytavel.ads.widget

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.cytavel.ads.MobileAds
import com.cytavel.ads.R
import com.cytavel.ads.await
import com.cytavel.ads.config.AdJumpListener
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBSplashElementBean
import com.cytavel.ads.ext.ExtConfigHolder
import com.cytavel.ads.findView
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.ads.widget.splash.HBSplashPageView
import com.cytavel.ads.widget.splash.handler.SplashPresenterImpl
import com.cytavel.ads.widget.splash.worker.HBSplashLoadDataWorker
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.UbtTestSetup
import com.hb.saas.smartev.SaaSEVSplashActivity
import com.hb.saas.smartev.webkit.web.SaaSEVRealmWebActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The launch screen's splash ad (cached from a local ad server) with a shake trigger or a festival overlay. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashTriggerTest {
    private val server = MockWebServer().apply { start() }
    private val opened = mutableListOf<String>()

    @After
    fun stop() {
        server.shutdown()
        ExtConfigHolder.getConfig().apply { triggerText = null; triggerIcon = null; triggerDescription = null; defaultSplashOpenType = 0 }
    }

    /** caches [creative] for the launch screen's slot as the start-up preload does, then opens the launch screen */
    private fun showSplash(creative: String): ActivityController<SaaSEVSplashActivity> {
        val unit = SaaSEVSplashActivity.SPLASH_AD_UNIT_ID
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.endsWith(".png")) MockResponse().setBody(Buffer().write(ByteArray(64)))
                else MockResponse().setBody("""{"code":0,"msg":"","data":{"adm":[{"impid":"$unit","traceId":"t1","creative":[$creative]}]}}""")
        }
        val app = RuntimeEnvironment.getApplication()
        ConfigCenterManager.initialize(app)
        UbtTestSetup.ensureInit(app)
        app.applicationInfo.nativeLibraryDir = app.cacheDir.path
        MobileAds.init(app, "test", RetrofitAdConfig(Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build()).apply {
            setJumpListener(object : AdJumpListener {
                override fun jumpAdsWebView(context: Context, url: String, title: String?) { opened.add(url) }
                override fun jumpAdsLink(context: Context, url: String) { opened.add(url) }
            })
        })
        // HBSplashPageView.prepareAdUnit hands this worker to WorkManager at app start.
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(UUID.randomUUID(), Data.Builder().putString("adUnitId", unit).build(), emptyList(),
            WorkerParameters.RuntimeExtras(), 1, executor, WorkManagerTaskExecutor(executor),
            WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> SettableFuture.create<Void>() },
            { _, _, _ -> SettableFuture.create<Void>() })
        assertEquals(ListenableWorker.Result.success(), HBSplashLoadDataWorker(app, params).doWork())
        return Robolectric.buildActivity(SaaSEVSplashActivity::class.java).setup()
    }

    private fun creative(id: String, segment: String, ext: String) = """{"id":"$id","advertiser":"hello",""" +
        """"templateId":"temp_img","link":"https://web.example/landing","segment":{"image":{"url":"${server.url("/splash.png")}"}$segment},""" +
        """"ext":{"showTimeLimit":3000,"displayPeriod":[{"start":"2000-01-01 00:00:00","end":"2999-12-31 23:59:59"}]$ext}}"""

    @Test
    fun shakingThePhoneOverAShakeCreativeOpensItsLinkAndEndsTheSplash() {
        // the app's shake prompt; open type 5 reacts to shaking only
        ExtConfigHolder.getConfig().apply {
            triggerText = "摇一摇"; triggerIcon = server.url("/shake.png").toString(); triggerDescription = "查看详情"; defaultSplashOpenType = 5
        }
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        val (accelerometer, magnetic) = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD).map { ShadowSensor.newInstance(it) }
        listOf(accelerometer, magnetic, ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)).forEach { sensors.addSensor(it) }
        // the manifest's lifecycle-process provider, which Robolectric does not create: shakes count in the foreground
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)

        val launch = showSplash(creative("shake1", "", ""","openScreenConfig":{"triggerType":5}"""))
        val splash = launch.get()
        assertEquals("摇一摇", await { splash.findViewById<TextView>(R.id.interaction_title) }?.text.toString())
        // the shake is listened for once the creative has shown
        assertNotNull(await { splash.findViewById<View>(R.id.on_skip_view)?.takeIf { it.isShown } })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), opened)

        // 30 m/s² held past 300 ms, sampled every 100 ms
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, floatArrayOf(0f, 30f, -30f)).build())
        repeat(5) {
            Thread.sleep(120)
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 30f)).build())
        }
        assertEquals(listOf("https://web.example/landing"), opened)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertEquals(SaaSEVRealmWebActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
        launch.close()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test
    fun aBirthdayCreativeGreetsTheUserOnTheSplash() {
        val today = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        val splash = showSplash(creative("birth1", ""","festivalModel":{"usr_pub_nick_name":"小明","usr_pub_birth":"$today"}""",
            ""","dynamicElementScene":"birthBlessing"""")).get()
        // the festival overlay over the creative: the user's nickname on their birthday
        val greeting = await { ArrayList<View>().apply { splash.window.decorView.findViewsWithText(this, "小明", View.FIND_VIEWS_WITH_TEXT) }.firstOrNull() }
        assertEquals("亲爱的小明", (greeting as TextView?)?.text.toString())
    }

    @Test
    fun showingTheSplashAgainWithTheSameBottomViewKeepsIt() {
        val splash = showSplash(creative("img1", "", "")).get()
        val page = await { findView(splash.window.decorView) { it is HBSplashPageView } } as HBSplashPageView
        val bottomLayout = page.findViewById<ViewGroup>(R.id.view_bottom_logo)
        val bottom = bottomLayout.getChildAt(bottomLayout.childCount - 1)
        // the page is shown again, e.g. by a host that refreshes it, with the bottom view it already holds
        page.showSplash(HBSplashElementBean(SaaSEVSplashActivity.SPLASH_AD_UNIT_ID, R.drawable.hb_ad_icon_image_default), bottom)
        assertEquals(bottomLayout, bottom.parent)
    }

    @Test
    fun aThirdPartySplashThatShowsIsTrackedAsAnExposure() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tracked = mutableListOf<String>()
        val adView = object : HBContainerAdView(activity) {
            override fun trackExposure(creative: HBAdCreativeBean, config: ReportPayload) { tracked.add("exposure") }
            override fun trackClose(creative: HBAdCreativeBean, config: ReportPayload?) { tracked.add("close") }
        }
        // the presenter's answer to the third-party loader's shown and closed events
        val presenter = SplashPresenterImpl(activity, HBAdCreativeBean(), HBAdSourcesBean(), 0L)
        val callback = Class.forName(SplashPresenterImpl::class.java.name + "\$SplashAdRequestCallback").declaredConstructors.single()
            .apply { isAccessible = true }.newInstance(FrameLayout(activity), null, presenter, 0L, adView)
        val events = Class.forName("com.cytavel.ads.platforms.thirdparty2.CreativeCallback")
        events.getMethod("onAdShown", HBAdCreativeBean::class.java).invoke(callback, HBAdCreativeBean(id = "c1"))
        events.getMethod("onAdClosed", HBAdCreativeBean::class.java).invoke(callback, HBAdCreativeBean(id = "c1"))
        assertEquals(listOf("exposure", "close"), tracked)
    }
}
