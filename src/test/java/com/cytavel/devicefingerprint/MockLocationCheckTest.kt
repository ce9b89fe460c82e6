package com.cytavel.devicefingerprint

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.devicefingerprint.entity.GeeSDKConfig
import com.cytavel.devicefingerprint.fingerprint.anti.AntiCheckMockManager
import com.cytavel.devicefingerprint.fingerprint.anti.d.LocationCallback
import com.cytavel.hiubt.UbtTestSetup
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * A mock-location check waits for the first fix: a fix from a mock provider is reported as 109, then a normal fix
 * after a jump faster than 30 m/s as 111. The Geetest environment check polls up to its maxCount.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MockLocationCheckTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<Map<String, String>>()

    private fun check(latitude: Double, mock: Boolean): String? {
        results.clear()
        AntiCheckMockManager.getInstance(app).checkMockLocation(app, object : LocationCallback {
            override fun onCollectStart(result: HashMap<String, String>) {}
            override fun onCollectStop(result: HashMap<String, String>) {
                results.add(result)
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        val manager = app.getSystemService(LocationManager::class.java)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(manager).simulateLocation(Location(provider).apply {
                this.latitude = latitude
                longitude = 116.0
                time = System.currentTimeMillis()
                isMock = mock
            })
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, results.size)
        return results[0]["code"]
    }

    @Test
    fun mockProviderFixThenSpeedJumpAreFlagged() {
        ConfigCenterManager.initialize(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        assertEquals("109", check(39.9, mock = true))
        // About 11 km from the first fix a few milliseconds later.
        Thread.sleep(10)
        assertEquals("111", check(40.0, mock = false))
    }

    @Test
    fun environmentCheckPollsUpToMaxCount() {
        UbtTestSetup.ensureInit(app)
        val scheduler = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        try {
            var checks = 0
            GeeTokenManager.initGeeSDK(app, GeeSDKConfig().apply { maxCount = 3 }) { checks++ }
            GeeTokenManager.startCheckAppEnvironment(app, "data")
            // 60 s first delay, then every 120 s: the fourth tick would fall at 420 s.
            scheduler.advanceTimeBy(1000, TimeUnit.SECONDS)
            assertEquals(3, checks)
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }
}
