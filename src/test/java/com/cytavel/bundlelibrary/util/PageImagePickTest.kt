/*
 * Opens SaaSEVRealmWebActivity on a page URL and drives its WebChromeClient directly, as the web
 * view would when a page asks for a file or a location. openPage grants the camera and storage
 * permissions, builds the activity to resumed and idles the main looper; findWebView then digs the
 * web view out of the window's view tree. File requests use input() as the page's file input and
 * feed the started chooser a result through the shadow activity. The location test answers the
 * dialog the client shows. endProcess resets process-wide state so that tests do not see each
 * other's.
 */
package com.cytavel.bundlelibrary.util

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.FileProvider
import com.cytavel.hiubt.HiUbtManager
import com.hb.saas.smartev.SaaSEVAppStartTest
import com.hb.saas.smartev.init.PermissionLifecycleCallbacks
import com.hb.saas.smartev.webkit.web.SaaSEVRealmWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The app's web page picks an image (SystemMediaUtils offers the camera beside the gallery, through the FileProvider),
 * a video or a file (the system picker); a location request asks the user.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.hb.saas.smartev.SaaSEVApp"])
class PageImagePickTest {

    @After
    fun endProcess() {
        // Clears the HiUbtManager singleton so each test's app start builds its own.
        HiUbtManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Resets the flag so a permission request made in one test is not treated as already made
        // in the next.
        PermissionLifecycleCallbacks.permissionRequested = false
        // FileProvider keeps its roots per authority for the process; each test has its own files dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun pageImageInputOffersCameraAndGalleryAndReceivesTheCapturedPhoto() {
        val activity = openPage()
        val webView = findWebView(activity.window.decorView)!!

        var picked: Array<Uri>? = null
        shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, { picked = it }, input("image/*"))

        // The file chooser starts the picker for a result, which Robolectric records here.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // The camera capture intent rides as the chooser's first extra initial intent, beside the
        // gallery picker the chooser wraps.
        val camera = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        @Suppress("DEPRECATION")
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo uri must come from the app's FileProvider authority, so the camera app can
        // write to it.
        assertEquals("com.syvoro.easybike", photo.authority)

        // The camera app writes the photo and answers without data: the page gets the photo's uri.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        // With no data intent, the client hands back the output uri it gave the camera.
        assertEquals(listOf(photo), picked!!.toList())
    }

    @Test
    fun pageVideoAndFileInputsReceiveThePickedUri() {
        // the pickers' storage permissions are declared: a device refuses undeclared ones
        val app = RuntimeEnvironment.getApplication()
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        // Only the two storage permissions must be declared; any other declared entries do not
        // affect containsAll.
        assertTrue(declared.toList().containsAll(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
        val activity = openPage()
        val webView = findWebView(activity.window.decorView)!!
        // The same chooser path serves both types; each round starts with a fresh picked, so one
        // answer cannot pass for the other.
        for (accept in listOf("video/mp4", "application/pdf")) {
            var picked: Array<Uri>? = null
            shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, { picked = it }, input(accept))
            val chooser = shadowOf(activity).nextStartedActivityForResult
            // The uri differs per type only by the accept string's length: 9 for "video/mp4" and
            // 15 for "application/pdf".
            val file = Uri.parse("content://media/external/file/" + accept.length)
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
            // When the result carries data, its uri is what the page receives.
            assertEquals(listOf(file), picked!!.toList())
        }
    }

    @Test
    fun pageLocationRequestAsksTheUserAndGrantsOnOk() {
        val webView = findWebView(openPage().window.decorView)!!
        var granted: Boolean? = null
        shadowOf(webView).webChromeClient!!.onGeolocationPermissionsShowPrompt("https://web.example") { _, allow, _ -> granted = allow }
        // Nothing is decided until the user answers the dialog the client shows.
        assertEquals(null, granted)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The OK button's click is posted to the main looper, so the grant arrives only after
        // idling.
        assertEquals(true, granted)
    }

    private fun openPage(): SaaSEVRealmWebActivity {
        val app = RuntimeEnvironment.getApplication()
        // Granting up front keeps the activity from stopping on a runtime permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The page URL goes in the "url" extra, with the tenantId query as part of it.
        val intent = Intent(app, SaaSEVRealmWebActivity::class.java).putExtra("url", "https://web.example?tenantId=t_cn_tenant")
        val activity = Robolectric.buildActivity(SaaSEVRealmWebActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** the page's <input type="file" accept="[accept]"> */
    private fun input(accept: String) = object : WebChromeClient.FileChooserParams() {
        // MODE_OPEN with capture off asks for one existing item; only the accept type changes
        // between tests.
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(accept)
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    private fun findWebView(view: View): WebView? {
        // Depth-first search that returns the first WebView in the tree, or null if there is none.
        if (view is WebView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findWebView(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
