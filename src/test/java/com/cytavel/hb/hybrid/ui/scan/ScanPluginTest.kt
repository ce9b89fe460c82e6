/*
 * Gets the OhoHybridScan view factory from HbWebFacade's hybrid UI once its worker has registered
 * it. The test drives the scanner views that factory creates for a fake page that records (event,
 * content) pairs. Two tests draw a QR code into a preview frame, hand it to the camera path and
 * wait for onScanResult, then toggle the torch. The third test covers HelloScanViewFinder's tap
 * choice between two results drawn at half scale. endProcess nulls HiUbtManager's instance and
 * AbTestManager's experiment cache, so tests sharing the sandbox start without them.
 */
package com.cytavel.hb.hybrid.ui.scan

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.hardware.Camera
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.SurfaceView
import android.webkit.ValueCallback
import androidx.appcompat.app.AppCompatActivity
import android.widget.FrameLayout
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.abtest.core.bean.Experiment
import com.cytavel.abtest.core.cache.ExperimentCache
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.hybridui.core.HybridViewFactory
import com.cytavel.hb.web.hybridui.core.HybridWebContainer
import com.cytavel.helloscan.ScanResult
import com.cytavel.helloscan.ScanResultClickListener
import com.cytavel.helloscan.view.HelloScanView
import com.cytavel.helloscan.view.HelloScanViewFinder
import com.cytavel.hiubt.HiUbtManager
import com.huawei.hms.hmsscankit.RemoteView
import com.cytavel.scancode.R
import com.cytavel.scancode.ScanCodeView
import com.cytavel.scancode.camera.CameraManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.hb.saas.smartev.SaaSEVAppStartTest
import org.json.JSONObject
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
import java.time.Duration

/**
 * The QR scanner inside a page, as the started app's web container finds it: the "OhoHybridScan"
 * view comes from the container registered with the router, decodes a camera frame for the page
 * and switches the torch on the page's command. With the ScanKit classes present the page gets
 * HelloScanView; the A/B experiment's hit gives it ScanCodeView.
 */
@RunWith(RobolectricTestRunner::class)
// The same configuration as ScanCodeViewTest, so both run in one sandbox in which SaaSEVApp starts.
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.cytavel.scancode.ScanCodeView"])
class ScanPluginTest {

    /**
     * Reflective handle on AbTestManager's private experimentCache. One test reads it, and
     * endProcess nulls it after every test.
     */
    private val abCache = AbTestManager::class.java.getDeclaredField("experimentCache").apply { isAccessible = true }

    @After
    fun endProcess() {
        HiUbtManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        abCache.set(AbTestManager.getInstance(), null)
    }

    /**
     * Tries up to 500 times, idling the main looper and sleeping 10 ms between tries, so it waits
     * about 5 s at most. On timeout it returns silently and leaves the failure to the assertion
     * that follows.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * Events are kept in arrival order. The tests read the first and last entries, so that order
     * is what they check.
     */
    private val events = mutableListOf<Pair<String, String>>()
    private val page = object : HybridWebContainer {
        override fun getPageId() = "page-1"
        override fun sendEvent(factory: HybridViewFactory, event: String, content: String) {
            events.add(event to content)
        }
        override fun evaluateJavascript(factory: HybridViewFactory, script: (String) -> String, callback: ValueCallback<String>?) = Unit
        override fun release() = Unit
    }

    private fun pageScanner(activity: AppCompatActivity): HybridViewFactory {
        // The web container starts its hybrid-view module on its worker pool.
        waitFor { HbWebFacade.getHybridUi() != null }
        // The factory is looked up by view name and page id, and the !! fails if none is
        // registered. createHandler binds it to this activity and the recording page.
        val container = HbWebFacade.getHybridUi()!!.findViewClientFactory(activity, "OhoHybridScan", "page-1")!!
        return container.createHandler(activity, page)
    }

    @Test
    fun scanKitScannerSendsTheDecodedCodeAndTheTorchState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val client = pageScanner(activity)
        val view = client.createView(activity, activity.lifecycle, """{"scanCodeTipsText":"scan the bike"}""") as HelloScanView
        activity.setContentView(view)
        // The camera permission is granted, so the view puts ScanKit's camera view in and starts it.
        waitFor { view.findViewById<FrameLayout>(com.cytavel.helloscan.R.id.rim1).childCount > 0 }
        // Advances the main-looper clock by 600 ms, past the half-second delay before
        // onScanViewLoaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("onScanViewLoaded", events.first().first)

        // The view added to rim1 is the RemoteView that receives preview frames.
        val remoteView = view.findViewById<FrameLayout>(com.cytavel.helloscan.R.id.rim1).getChildAt(0) as RemoteView
        // The camera hands the view a frame with the code in its top-left corner.
        val camera = Camera.open()
        val size = camera.parameters.previewSize
        // The code's side is the smallest of the preview's width and height and the screen's size,
        // so the whole code fits both the frame and the screen.
        val side = minOf(size.width, size.height, HelloScanView.screenWidth, HelloScanView.screenHeight)
        val matrix = QRCodeWriter().encode("https://s.example/bike?no=860012345", BarcodeFormat.QR_CODE, side, side)
        // A YUV 4:2:0 frame holds width×height luminance bytes plus half as many chroma bytes. For
        // 640×480 that is 460,800 bytes. All start at 0x7f, and the loop below rewrites the
        // luminance plane.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 0x7f }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // Dark modules become 0 and every other pixel becomes 0xff, so the code sits black on
            // white in the frame's top-left corner.
            frame[y * size.width + x] = if (x < side && y < side && matrix.get(x, y)) 0 else 0xff.toByte()
        }
        // The frame goes straight to RemoteView.onPreviewFrame, as a camera callback would deliver
        // it.
        remoteView.onPreviewFrame(frame, camera)
        waitFor { events.any { it.first == "onScanResult" } }
        val result = events.first { it.first == "onScanResult" }.second
        assertEquals("https://s.example/bike?no=860012345", JSONObject(result).getString("scanResult"))

        // The answer callback is ignored. The torch change is checked through the event the view
        // sends.
        client.handleMessage("""{"method":"toggleTorch"}""") {}
        assertEquals("onTorchStateChanged", events.last().first)
        assertTrue(JSONObject(events.last().second).getBoolean("isLightOn"))
        client.destroy()
    }

    @Test
    fun pageScannerSendsTheDecodedCodeAndTheTorchState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The A/B experiment's hit picks the app's own scan view, whatever ScanKit's presence.
        AbTestManager.getInstance().getABTestCacheResultWithId(activity, "202507171152227472", "0")
        (abCache.get(AbTestManager.getInstance()) as ExperimentCache).updateExperiments(
            arrayListOf(Experiment(experimentId = "202507171152227472", versionId = "202507171152237571"))
        )
        val client = pageScanner(activity)
        // With the experiment hit stored, the factory must now give ScanCodeView.
        val view = client.createView(activity, activity.lifecycle, """{"scanCodeTipsText":"scan the bike"}""") as ScanCodeView
        activity.setContentView(view)
        // surfaceCreated is called directly with the scanner SurfaceView's holder, before
        // CameraManager's camera and resolution are read below.
        view.surfaceCreated(view.findViewById<SurfaceView>(R.id.scanner_view).holder)
        // The view tells the page that it is loaded half a second after it is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("onScanViewLoaded", events.first().first)

        val camera: Camera = CameraManager.getInstance().camera
        val size = CameraManager.getInstance().cameraResolution
        // The page's scanner decodes the viewfinder's square of the frame, which the decoder turns
        // a quarter clockwise first: draw the code there.
        val rect = CameraManager.getInstance().framingRectInPreview
        // The code fills a square whose side is the framing rect's shorter side.
        val side = minOf(rect.width(), rect.height())
        val matrix = QRCodeWriter().encode("https://s.example/bike?no=860012345", BarcodeFormat.QR_CODE, side, side)
        val frame = ByteArray(size.x * size.y * 3 / 2) { 0x7f }
        for (y in 0 until size.y) for (x in 0 until size.x) {
            // After the decoder's quarter turn clockwise, frame pixel (x, y) lands at (size.y−1−y,
            // x). Subtracting rect.left and rect.top gives its place in the code. For example,
            // with size.y 1080 and the rect at (100, 200), pixel (300, 979) maps to module (0,
            // 100).
            val qx = size.y - 1 - y - rect.left
            val qy = x - rect.top
            // Points outside the code's square stay white.
            val dark = qx in 0 until side && qy in 0 until side && matrix.get(qx, qy)
            frame[y * size.x + x] = if (dark) 0 else 0xff.toByte()
        }
        // invokePreviewCallback hands the frame to the preview callback set on the shadow camera.
        shadowOf(camera).invokePreviewCallback(frame)
        waitFor { events.any { it.first == "onScanResult" } }
        val result = events.first { it.first == "onScanResult" }.second
        assertEquals("https://s.example/bike?no=860012345", JSONObject(result).getString("scanResult"))

        client.handleMessage("""{"method":"toggleTorch"}""") {}
        assertEquals("onTorchStateChanged", events.last().first)
        assertTrue(JSONObject(events.last().second).getBoolean("isLightOn"))
        // The camera's parameters must show torch flash mode as well as the event.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
        client.destroy()
    }

    @Test
    fun tappingOneOfTwoScanKitResultsOnASmallScreenPicksIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The finder is measured, laid out and drawn once by hand at 540×960, without being added
        // to any window.
        val finder = HelloScanViewFinder(activity, null)
        finder.drawLaserEnable = true
        // Half the 1080x1920 design size, so the results are drawn at half their design position.
        finder.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY))
        finder.layout(0, 0, 540, 960)
        finder.draw(Canvas(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888)))
        var picked: String? = null
        finder.resultClickListener = object : ScanResultClickListener {
            override fun onValue(resultValue: String) {
                picked = resultValue
            }
        }
        val first = ScanResult("https://s.example/bike?no=1").apply { rect = Rect(100, 100, 300, 300) }
        val second = ScanResult("https://s.example/bike?no=2").apply { rect = Rect(600, 1000, 900, 1300) }
        // A blank 36×36 bitmap and its size are passed along with the two results.
        finder.showResults(Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888), 36f, 36f, listOf(first, second))

        // The user taps the second code where it is shown: the centre of its rect at half scale.
        val now = SystemClock.uptimeMillis()
        // The second rect's centre (750, 1150) is (375, 575) at half scale. The first rect at half
        // scale spans (50, 50) to (150, 150), far from the tap.
        finder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 375f, 575f, 0))
        // DOWN and then UP 50 ms later at the same point make a tap.
        finder.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 375f, 575f, 0))
        assertEquals("https://s.example/bike?no=2", picked)
    }
}
