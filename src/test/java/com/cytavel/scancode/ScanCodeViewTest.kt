/*
 * Hosts ScanCodeView in an activity as a page would, after granting the camera permission. It
 * starts scanning and invokes the surface callback by hand to open the camera. It then feeds one
 * preview frame that holds a QR code, waits for the listener's result and switches the torch.
 * CameraManager's singleton supplies both the opened camera and the preview size the frame must
 * match. After each test, the HiUBT singleton is reset.
 */
package com.cytavel.scancode

import android.Manifest
import android.app.Activity
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import com.cytavel.scancode.camera.CameraManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.cytavel.hiubt.HiUbtManager
import com.hb.saas.smartev.SaaSEVAppStartTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The scan view as a page hosts it: camera opened on the surface, a preview frame decoded by ZXing, torch switched. */
@RunWith(RobolectricTestRunner::class)
// A configuration of its own gives the test a sandbox of its own, so the app starts as in a fresh process.
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.cytavel.scancode.ScanCodeView"])
class ScanCodeViewTest {

    /** The app (SaaSEVApp, which sets up the config center the view reads) starts HiUBT once a process. */
    @After
    fun endProcess() {
        // Clearing the static instance by reflection lets the next sandboxed app start create
        // HiUBT again, as a fresh process would.
        HiUbtManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** A luminance plane (the Y of an NV21 frame) showing [text] as a QR code. */
    private fun qrFrame(text: String, width: Int, height: Int): ByteArray {
        // The code fills the top-left square, with a side equal to the shorter edge. For a 640x480
        // preview the code is 480 by 480, and the 160-pixel strip to its right stays white.
        val side = minOf(width, height)
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        // An NV21 frame is the width*height luminance plane followed by half as many interleaved
        // chroma bytes. A 640x480 frame is 460800 bytes. The chroma is set to 0x7f, close to the
        // neutral 128.
        val frame = ByteArray(width * height * 3 / 2) { 0x7f }
        for (y in 0 until height) for (x in 0 until width) {
            val dark = x < side && y < side && matrix.get(x, y)
            // Dark modules become 0 and everything else 0xff, giving the decoder maximum contrast.
            frame[y * width + x] = if (dark) 0 else 0xff.toByte()
        }
        return frame
    }

    @Test
    fun decodesTheQrCodeOfAPreviewFrameAndSwitchesTheTorch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<Pair<Int, String>>()
        val view = ScanCodeView(activity, null, 0).apply {
            setFixedViewfinder(true)
            setOnScanCodeListener(object : ScanCodeView.ScanCodeListener {
                override fun onScanResult(resultCode: Int, resultMsg: String) {
                    results.add(resultCode to resultMsg)
                }

                override fun onMultiScanResult(resultCode: Int, resultList: MutableList<String>) {}
            })
        }
        activity.setContentView(view)
        view.startScanning()
        // Calling surfaceCreated directly with the scanner surface's holder is what opens the
        // camera here. CameraManager's camera and resolution are read only after it.
        view.surfaceCreated(view.findViewById<SurfaceView>(R.id.scanner_view).holder)

        val camera: Camera = CameraManager.getInstance().camera
        val size = CameraManager.getInstance().cameraResolution
        // The frame is built at the resolution CameraManager chose, so its size matches the
        // preview dimensions the decoder uses.
        shadowOf(camera).invokePreviewCallback(qrFrame("https://s.example/bike?no=860012345", size.x, size.y))
        // At most 500 rounds of 10 ms. return@repeat only skips the sleep once a result exists,
        // and the rounds left just idle the looper.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.isNotEmpty()) return@repeat
            Thread.sleep(10)
        }
        assertEquals(listOf(ScanCodeView.ScanCodeListener.RESULT_SUCCESS to "https://s.example/bike?no=860012345"), results)

        view.toggleTorch()
        // toggleTorch works on the real camera parameters, so the flash mode is read back from the
        // shadow camera.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
        view.stopScanning()
    }
}
