/*
 * tapCreativeWithInsert scripts a server that answers .png paths with a chosen status and every
 * other request with a container slot. That slot's one creative has click linkage and an attached
 * image creative. The helper loads the slot into HBContainerAdView, taps the title's clickable
 * ancestor, and waits for either a dialog or a reported load error. The tracking listener records
 * errors from the params the ad views pass it, and imagePaths records every image fetch. One test
 * lets the fetch succeed and checks the dialog and its sizing; the other returns 404 and expects
 * an error and no dialog.
 */
package com.cytavel.ads.widget

import android.app.Application
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.cytavel.ads.R
import com.cytavel.ads.config.AdTrackingListener
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.ext.ClickListener
import com.cytavel.ads.findView
import com.cytavel.ads.idleUntil
import com.cytavel.ads.template.HBAdImageTemplate
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.ads.widget.insert.HBInsertAdView
import com.cytavel.ads.widget.insert.dialog.HBAdvertDialog
import com.cytavel.configcenterclient.ConfigCenterManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Tapping a container ad's creative that carries an insert (click linkage, attached image creative) shows the insert
 *  dialog: HBInsertAdView fetches the attached creative's image from the ad server (a local server) and shows it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InsertAdTest {
    private val server = MockWebServer()
    /**
     * Paths of image requests in arrival order; the tests read the first entry or expect exactly
     * one.
     */
    private val imagePaths = mutableListOf<String>()
    /**
     * One line per addCommonParams call, as adUnitId, code and message separated by spaces. Any
     * entry ends the wait in tapCreativeWithInsert.
     */
    private val errors = mutableListOf<String>()

    @After
    fun stop() = server.shutdown()

    /** The page loads its container slot, the user taps the creative; returns the dialog that was shown, if any. */
    private fun tapCreativeWithInsert(imageStatus: Int): Dialog? {
        val title = """[{\"text\":\"Tap for your coupon\",\"color\":\"#333333\"}]"""
        server.dispatcher = object : Dispatcher() {
            // Image requests are recognised by a .png path. The body is the literal text png
            // rather than image data, and the two tests differ only in the status code.
            override fun dispatch(request: RecordedRequest) = if (request.path!!.endsWith(".png")) {
                imagePaths.add(request.path!!)
                MockResponse().setResponseCode(imageStatus).setBody("png")
            } else {
                // The attached image URL points back at this server, so the insert's download
                // lands in the branch above. w 600 and h 800 are the attached creative's design
                // size that the first test checks.
                MockResponse().setBody(
                    """{"code":0,"msg":"","data":{"adm":[{"impid":"slot_c","traceId":"t1","ext":{"slotType":1},""" +
                        """"creative":[{"id":"c1","advertiser":"hello","templateId":"temp_text",""" +
                        """"segment":{"main_title":"$title","ext":{"linkageType":"activateWhenClick"}},""" +
                        """"ext":{"attachedTemplateId":"temp_img"},""" +
                        """"attachedSegment":{"image":{"url":"${server.url("/insert.png")}"},"ext":{"w":600,"h":800}}}]}]}}""")
            }
        }
        ConfigCenterManager.initialize(RuntimeEnvironment.getApplication())
        val config = RetrofitAdConfig(Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build())
        config.setTrackingListener(object : AdTrackingListener { // the app's tracking: ad views report failed loads to it
            override fun addCommonParams(params: HashMap<String, String>) {
                // Only these three keys are kept; a missing key shows up as the text null inside
                // the line.
                errors.add("${params["adUnitId"]} ${params["code"]} ${params["message"]}")
            }
            override fun trackEvent(pointId: String, categoryId: String, map: HashMap<String, String>?) {}
            override fun addAdViewModelExposeEvent(pointId: String, categoryId: String, map: HashMap<String, String>?) {}
        })
        AdsManager.init(RuntimeEnvironment.getApplication(), config)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The unit id is set before the view is attached and loaded.
        val container = HBContainerAdView(activity).apply { withAdUnitId("slot_c") }
        activity.setContentView(container, ViewGroup.LayoutParams(600, 200))
        container.loadAd()
        idleUntil { findView(container) { it.id == R.id.adTvTitle } != null }

        // the user taps the ad (ClickListener drops a tap within 500 ms of the last, kept static: a fresh process has none)
        ClickListener.Companion::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // Starts at the title and climbs parents until one has a click listener. The cast throws
        // if the climb passes the top of the view tree, so some ancestor must hold the listener.
        var cell: View = findView(container) { it.id == R.id.adTvTitle }!!
        while (!cell.hasOnClickListeners()) cell = cell.parent as View
        cell.performClick()
        // Waits until a dialog exists or an error was reported, whichever comes first.
        // getLatestDialog is the most recent dialog Robolectric has tracked, or null.
        idleUntil { ShadowDialog.getLatestDialog() != null || errors.isNotEmpty() }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun tappingACreativeWithAnInsertShowsTheInsertDialog() {
        val dialog = tapCreativeWithInsert(200)

        // the image was downloaded before the dialog opened (the template then loads it too)
        assertEquals("/insert.png", imagePaths.first())
        // The success path must report no load error.
        assertEquals(emptyList<String>(), errors)
        assertTrue(dialog is HBAdvertDialog && dialog.isShowing)
        // The insert view is searched for in the dialog window's view tree, not in the activity's.
        val insert = findView(dialog!!.window!!.decorView) { it is HBInsertAdView } as HBInsertAdView
        assertTrue(findView(insert) { it is HBAdImageTemplate } != null)
        // the attached creative's 600x800 design size, scaled against the 750px design width
        val screenWidth = insert.resources.displayMetrics.widthPixels
        // The expected width scales the 600 design width by screen width over 750, truncated. For
        // example, a 320 px wide screen gives 320 * 600 / 750.0 = 256.
        assertEquals((screenWidth * 600 / 750.0).toInt(), insert.getChildAt(0).layoutParams.width)
    }

    @Test
    fun anInsertWhoseImageCannotBeFetchedOpensNoDialog() {
        val dialog = tapCreativeWithInsert(404)

        // The failing image is requested exactly once within the wait.
        assertEquals(listOf("/insert.png"), imagePaths)
        // One error line for slot_c, with code 5 and the view's message text, asserted verbatim.
        assertEquals(listOf("slot_c 5 资源预加载失败"), errors)
        // No dialog was created at all, not merely one that was hidden.
        assertNull(dialog)
    }
}
