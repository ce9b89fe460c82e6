/*
 * Registers HybridBusinessService, starts a HybridManager on a plain WebView and calls
 * showAppSuccessPage as a page would. It then checks the activity the bridge starts. The intent
 * names the success screen's class by string, and carries the page's model as JSON in
 * "successInfo" with some keys renamed on the way.
 */
package com.cytavel.bundlelibrary.web.hybrid.service

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.webkit.WebView
import com.cytavel.hiubt.UbtTestSetup
import com.dalbelio.hybrid.HybridManager
import com.dalbelio.hybrid.HybridServiceLoader
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The page's "Business" bridge opens the success page with what the page reported. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HybridBusinessServiceTest {

    @Test
    fun pageOpensTheSuccessPageWithItsTexts() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // HiUBT is started before the bridge runs.
        UbtTestSetup.ensureInit(activity)
        HybridServiceLoader.register(HybridBusinessService::class.java)
        // Comes after registering, so the cleared table is read again with this bridge in it.
        forgetReadTable()
        val manager = HybridManager()
        manager.init(activity, activity, WebView(activity), HybridManager.DEFAULT_FUNC)

        val model = JSONObject().put("title", "Paid").put("buttonText", "Done")
            .put("rideCardRights", org.json.JSONArray().put(JSONObject().put("rightText", "Free rides")))
        // Building the call with JSONObject does the escaping that makes params a string inside
        // the call.
        manager.hybridControl.callNative(
            JSONObject().put("classMap", "Business").put("method", "showAppSuccessPage")
                .put("params", model.toString()).put("callbackId", "b1").toString()
        )
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.cytavel.userbundle.scsshow.SuccessActivity", started.component!!.className)
        // Keys map from the page to the intent: title stays title, buttonText becomes btnText and
        // rideCardRights becomes jointCardRights. So "Done" and "Free rides" must reappear under
        // the new names.
        val info = JSONObject(started.getStringExtra("successInfo")!!)
        assertEquals("Paid", info.getString("title"))
        assertEquals("Done", info.getString("btnText"))
        assertEquals("Free rides", info.getJSONArray("jointCardRights").getJSONObject(0).getString("rightText"))
    }

    // The inflater reads the table once per process; tests share the process, so each starts and ends unread.
    @After
    fun forgetReadTable() {
        // Reflection nulls the inflater's singleton, so the next bridge lookup reads the table
        // again.
        Class.forName("com.dalbelio.hybrid.HybridServiceInflater").getDeclaredField("mInstance")
            .apply { isAccessible = true }.set(null, null)
    }
}
