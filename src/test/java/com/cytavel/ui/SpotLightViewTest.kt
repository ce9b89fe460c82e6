package com.cytavel.ui

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cytavel.ui.app.dialog.HMUIAlertDialogs
import com.cytavel.ui.spotlight.SpotLightError
import com.cytavel.ui.spotlight.SpotLightView
import com.cytavel.ui.spotlight.SpotLightViewConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The feature-guide spotlight joins the page over a visible target, once, refuses a hidden one and tries a refused one
 * again; a protocol dialog shows its text.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class SpotLightViewTest {

    @Test
    fun showsOverAVisibleTargetOnceAndRefusesAHiddenOne() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val (root, target) = laidOutTarget(activity, FrameLayout.LayoutParams(40, 40))

        val spot = SpotLightView(activity)
        spot.setup(SpotLightViewConfig())
        var shown = 0
        var error: SpotLightError? = null
        spot.show(target, root, { shown++ }, { error = it })

        assertNull(error)
        assertEquals(1, shown)
        assertSame(root, spot.parent)
        assertEquals(View.VISIBLE, spot.visibility)

        target.visibility = View.GONE
        val second = SpotLightView(activity)
        second.setup(SpotLightViewConfig())
        second.show(target, root, { shown++ }, { error = it })
        assertSame(SpotLightError.TargetViewIsNotShown, error)
        assertEquals(1, shown)
    }

    @Test
    fun aTargetRefusedForItsPlaceIsShownWhenAskedAgainWithRoomForIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val (root, target) = laidOutTarget(activity, FrameLayout.LayoutParams(40, 40).apply { topMargin = 100 })

        val spot = SpotLightView(activity)
        spot.setup(SpotLightViewConfig())
        spot.strictVisibleRect = true
        spot.footerRectOffset = 2000
        var shown = 0
        var error: SpotLightError? = null
        spot.show(target, root, { shown++ }, { error = it })
        assertSame(SpotLightError.LocationOutOfBoundary, error)

        spot.footerRectOffset = 0
        spot.show(target, root, { shown++ }, { error = it })
        assertEquals(1, shown)
        assertSame(root, spot.parent)
    }

    @Test
    fun aProtocolDialogWithoutATitleShowsItsTextAndProtocolLine() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // This builder's setTitle fills the body text; no title is set.
        val dialog = HMUIAlertDialogs.TwoButtonDialogBuilder(activity)
            .setTitle("Rides are billed by the minute.")
            .setButtons("I have read ", "the ride terms", View.OnClickListener { })
            .build()
        dialog.show()

        val root = dialog.window!!.decorView
        assertEquals("Rides are billed by the minute.", root.findViewWithTag<TextView>("tag_content_text_view").text.toString())
        assertNotNull(root.findViewWithTag<View>("tag_content_protocol_view"))
    }

    /** A 40px target in a page root laid out on the whole screen. */
    private fun laidOutTarget(activity: Activity, params: FrameLayout.LayoutParams): Pair<FrameLayout, View> {
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val target = View(activity)
        root.addView(target, params)
        shadowOf(Looper.getMainLooper()).idle()
        root.measure(View.MeasureSpec.makeMeasureSpec(411, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(891, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 411, 891)
        return root to target
    }
}
