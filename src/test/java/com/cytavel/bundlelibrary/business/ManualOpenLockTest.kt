package com.cytavel.bundlelibrary.business

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.cytavel.bundlelibrary.R
import com.cytavel.bundlelibrary.business.scancode.manual.ManualOpenLockActivity
import com.cytavel.bundlelibrary.business.scancode.manual.presenter.ManualOpenLockContract
import com.cytavel.bundlelibrary.business.view.InputGroup
import com.cytavel.dbbundle.storage.LoginInfo
import com.cytavel.hiubt.HiUbtManager
import com.hb.saas.smartev.SaaSEVAppStartTest
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** Manual unlock: a typed bike number is checked with the logged-in user's token and the bike goes back to the caller. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.hb.saas.smartev.SaaSEVApp"])
class ManualOpenLockTest {

    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() {
        server.shutdown()
        HiUbtManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** A logged-in user types a bike number that the server knows as [bikeType]; waits until [done]. */
    private fun typeBikeNumber(bikeType: Int, done: (ManualOpenLockActivity) -> Boolean): ManualOpenLockActivity {
        val app = RuntimeEnvironment.getApplication()
        LoginInfo().apply { userId = "u1"; token = "tok" }.save()
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"ok","data":{"status":true,"missBike":false,"bikeType":$bikeType}}"""))

        val intent = Intent(app, ManualOpenLockActivity::class.java).putExtra("apiUrl", server.url("/api").toString())
        val activity = Robolectric.buildActivity(ManualOpenLockActivity::class.java, intent).setup().get()
        val input = activity.findViewById<InputGroup>(R.id.input_code_group).getChildAt(0) as EditText
        input.setText("1234567890")
        var waited = 0
        while (!done(activity) && waited++ < 500) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return activity
    }

    @Test
    fun typedBikeNumberIsCheckedAndHandedBackToTheCaller() {
        val activity = typeBikeNumber(4) { it.isFinishing }

        val posted = server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()
        assertTrue(posted, posted.contains("\"action\":\"user.ride.bikeInfo\"") && posted.contains("\"bikeNo\":\"1234567890\"") && posted.contains("\"token\":\"tok\""))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("1234567890", result.getStringExtra("bikeNo"))
        assertTrue(result.getBooleanExtra("isEVehicleBike", false))
    }

    @Test
    fun electricBikeWaitsForTheSlideBeforeARideIsCreated() {
        val locations = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = typeBikeNumber(2) { it.mode == ManualOpenLockContract.STATE_OPEN_LOCK }
        shadowOf(Looper.getMainLooper()).idle()

        // The slider is offered, and no ride is being created (no create-ride loading) before it is slid.
        assertEquals(ManualOpenLockContract.STATE_OPEN_LOCK, activity.mode)
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertFalse(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun boxTextSizeFromXmlIsTakenInPixels() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.input_size, "30px").addAttribute(R.attr.input_count, "1").build()
        val group = InputGroup(RuntimeEnvironment.getApplication(), attrs)
        assertEquals(30f, (group.getChildAt(1) as TextView).textSize)
    }

    @Test
    fun countSetAgainAfterTheXmlCountCompletesAtThatCount() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.input_count, "4").build()
        val group = InputGroup(RuntimeEnvironment.getApplication(), attrs)
        group.setInputCount(4)
        val completed = mutableListOf<String>()
        group.setInputListener(object : InputGroup.InputListener {
            override fun onComplete(result: String) { completed.add(result) }
            override fun onTextChanged(result: String) {}
        })
        (group.getChildAt(0) as EditText).setText("1234")
        assertEquals(listOf("1234"), completed)
    }
}
