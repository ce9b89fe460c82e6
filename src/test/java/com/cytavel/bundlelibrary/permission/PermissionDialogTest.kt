/*
 * Shows PermissionDialog over a bare Robolectric activity and finds its views by tag in the dialog
 * window. It then checks that tapping the confirm button calls only onConfirm and dismisses the
 * dialog.
 */
package com.cytavel.bundlelibrary.permission

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.cytavel.ui.app.dialog.ContentProviderDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PermissionDialogTest {

    @Test
    fun confirmButtonClosesTheDialogAndCallsOnConfirm() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calls = ArrayList<String>()
        PermissionDialog.showPermissionDialog(activity, "Camera", "Allow the camera?", object : PermissionDialog.DialogListener {
            override fun onConfirm() {
                calls.add("confirm")
            }

            override fun onCancel() {
                calls.add("cancel")
            }
        })
        // showPermissionDialog returns nothing, so the dialog is taken from Robolectric's record
        // of the latest one shown; the cast fails if it is not a ContentProviderDialog.
        val dialog = ShadowDialog.getLatestDialog() as ContentProviderDialog
        assertTrue(dialog.isShowing)
        val root = dialog.window!!.decorView
        // The title argument is shown as the dialog's title line, the message as its text.
        assertEquals("Camera", root.findViewWithTag<TextView>("tag_title_text_view").text.toString())
        assertEquals("Allow the camera?", root.findViewWithTag<TextView>("tag_content_text_view").text.toString())
        assertEquals(View.VISIBLE, root.findViewWithTag<View>("tag_button_1").visibility)

        // tag_button_2 is the button expected to report "confirm"; tag_button_1 is only checked
        // for being visible.
        root.findViewWithTag<View>("tag_button_2").performClick()
        // Runs the dismiss and listener work that the click posts to the main looper, before the
        // checks.
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("confirm"), calls)
        assertFalse(dialog.isShowing)
    }
}
