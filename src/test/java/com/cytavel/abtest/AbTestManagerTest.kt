package com.cytavel.abtest

import android.app.Application
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.abtest.core.bean.AbWaitTrackExperimentInfo
import com.cytavel.abtest.core.bean.Experiment
import com.cytavel.abtest.core.cache.ExperimentCache
import com.cytavel.abtest.core.config.AppInfoProvider
import com.cytavel.abtest.core.network.UrlRegistry
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.UbtTestSetup
import com.cytavel.hiubt.proto.JYUbtPb
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AbTestManagerTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        // A process starts the A/B SDK once; Robolectric keeps it for the sandbox's later tests, whose lookups would
        // then go out after them and fail into another test's main looper.
        for (flag in listOf("ready", "initialized")) {
            AbTestManager::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(AbTestManager.getInstance(), false)
        }
    }

    @Test
    fun remoteResultIsCachedAndExposureReported() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val action = JSONObject(request.body.readUtf8()).optString("action")
                return when (action) {
                    "get.ab.batch.result" -> MockResponse().setBody("""{"code":0,"data":[]}""")
                    "get.ab.single.result" -> MockResponse().setBody("""{"code":0,"data":{"experimentId":"E1",
                        "versionId":"B","timeToLive":600000,"versionArgs":{"color":"red"}}}""")
                    else -> MockResponse().setBody("""{"code":0,"data":"ok"}""")
                }
            }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        UbtTestSetup.ensureInit(app)
        val exposures = CopyOnWriteArrayList<String>()
        HiUbtManager.getInstance().addLoggerListener { model ->
            val track = model.info.unpack(JYUbtPb.TrackModel::class.java)
            if (track.detailPropertiesMap["pointId"] == "triggerExpose_galileo_ab") {
                exposures.add(track.businessInfoMap["version_id"])
            }
        }
        initAbSdkOnTheLocalServer(app)

        // Nothing is cached yet: the cached lookup answers with the default version.
        val before = AbTestManager.getInstance().getABTestCacheResultWithId(app, "E1", "A")
        assertEquals("A", before.versionID)
        assertEquals(AbTestResult.DEFAULT, before.type)

        val answered = CountDownLatch(1)
        var remote: AbTestResult? = null
        AbTestManager.getInstance().getAbTestResult("E1", "A", 10000) {
            remote = it
            answered.countDown()
        }
        assertTrue(answered.await(10, TimeUnit.SECONDS))
        assertEquals("B", remote!!.versionID)
        assertEquals(AbTestResult.ONLINE, remote!!.type)
        assertEquals("red", remote!!.versionArgs!!["color"])

        // The fetched experiment is stored, so the cached lookup now gives it.
        val deadline = System.currentTimeMillis() + 5000
        var cached = AbTestManager.getInstance().getABTestCacheResultWithId(app, "E1", "A")
        while (cached.versionID != "B" && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            cached = AbTestManager.getInstance().getABTestCacheResultWithId(app, "E1", "A")
        }
        assertEquals("B", cached.versionID)
        assertEquals(AbTestResult.CACHE, cached.type)
        while (!exposures.containsAll(listOf("A", "B")) && System.currentTimeMillis() < deadline + 5000) {
            Thread.sleep(50)
        }
        assertTrue(exposures.containsAll(listOf("A", "B")))
    }

    @Test
    fun savedCacheWithoutConfigVersionSectionIsStillLoaded() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("cytaVelAbtestSP", android.content.Context.MODE_PRIVATE).edit().putString("env", "abtest-local").commit()
        // Written when no config version was stored: toJson leaves the empty section out.
        File(app.filesDir, ExperimentCache.DATA_FILE_NAME)
            .writeText("""{"dataMap":{"E1":{"experimentId":"E1","versionId":"B","configVersion":"3"}}}""")

        assertEquals("B", ExperimentCache(app, "abtest-local").getExperiments()["E1"]?.versionId)
    }

    @Test
    fun zeroWaitAnswersOnceWhenTheExperimentIsCached() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                when (JSONObject(request.body.readUtf8()).optString("action")) {
                    "get.ab.single.result" -> MockResponse().setBody("""{"code":0,"data":{"experimentId":"E2",
                        "versionId":"B","timeToLive":600000}}""")
                    else -> MockResponse().setBody("""{"code":0,"data":[]}""")
                }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        UbtTestSetup.ensureInit(app)
        initAbSdkOnTheLocalServer(app)
        val fetched = CountDownLatch(1)
        AbTestManager.getInstance().getAbTestResult("E2", "A", 10000) { fetched.countDown() }
        assertTrue(fetched.await(10, TimeUnit.SECONDS))
        val deadline = System.currentTimeMillis() + 5000
        while (AbTestManager.getInstance().getABTestCacheResultWithId(app, "E2", "A").versionID != "B"
            && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertEquals("B", AbTestManager.getInstance().getABTestCacheResultWithId(app, "E2", "A").versionID)

        // No wait: the default answers at once, and the cached experiment does not answer a second time.
        val answers = CopyOnWriteArrayList<String?>()
        AbTestManager.getInstance().getAbTestResult("E2", "A", 0) { answers.add(it.versionID) }
        assertEquals(listOf("A"), answers)
    }

    @Test
    fun pendingTrackInfoSerializes() {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use {
            it.writeObject(AbWaitTrackExperimentInfo(Experiment(experimentId = "E1", versionId = "B"), mapOf("k" to "v")))
        }
        val read = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() } as AbWaitTrackExperimentInfo
        assertEquals("B", read.experiment.versionId)
    }

    /** Starts the A/B SDK as the app does, with its server on the local mock server. */
    private fun initAbSdkOnTheLocalServer(app: Application) {
        ServiceFactory.init(app, NetworkConfig().apply { signEnabled = false }, "pro")
        UrlRegistry.urls["abtest-local"] = server.url("/ab").toString()
        AbTestManager.init(app, object : AppInfoProvider {
            override fun getEnv() = "abtest-local"
            override fun getAppConfig(): AppInfoProvider.AppConfig? = null
            override fun appName() = "SaaSSmartEV"
            override val locationInfo: AppInfoProvider.LocationInfo? = null
            override val userInfo: AppInfoProvider.UserInfo? = null
        })
    }
}
