/*
 * Hosts a native barcode-scanner view inside a hybrid web container and bridges it to the page
 * through named events and commands. createView parses the page's JSON config, builds a
 * ScanCodeView with this client as its scan, torch and camera-permission listener, and after a 500
 * ms delay starts scanning and reports the view as loaded. A lifecycle observer stops the camera
 * on pause and restarts it on resume unless the page has paused scanning, which is tracked in
 * scanPaused. Commands from the page arrive through handleMessage, scan results are throttled by a
 * minimum interval before being sent back, and destroy tears everything down.
 */
package com.cytavel.hb.hybrid.ui.scan

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import com.cytavel.hb.hybrid.ui.scan.a.PermissionDialogUtil
import com.cytavel.hb.hybrid.ui.scan.const_.H2NMethod
import com.cytavel.hb.hybrid.ui.scan.const_.N2HMethod
import com.cytavel.hb.hybrid.ui.scan.const_.ScanViewInitConfig
import com.cytavel.hb.web.hybridui.core.HybridViewFactory
import com.cytavel.hb.web.hybridui.core.HybridWebContainer
import com.cytavel.scancode.ScanCodeView
import org.json.JSONObject

class ScanViewHybridClient(private val channel: HybridWebContainer) :
    HybridViewFactory, ScanCodeView.CameraPermissionListener,
    ScanCodeView.ScanCodeListener, ScanCodeView.ToggleLightListener {

    private var scanCodeView: ScanCodeView? = null
    private var lifecycleObserver: LifecycleObserver? = null
    private var lifecycle: Lifecycle? = null
    private var context: Context? = null
    private var permissionDialog: Dialog? = null
    /**
     * Copied from the config's needSnapshot; when true each delivered result also carries a
     * base64ImageStr key.
     */
    private var includeBase64Image = false
    /**
     * Time in epoch milliseconds of the last result sent to the page; 0 means none yet, so the
     * first result is never throttled.
     */
    private var lastScanTime: Long = 0
    /**
     * Set only by page commands, so a lifecycle resume does not restart a scan the page
     * deliberately paused.
     */
    private var scanPaused = false
    private val logTag = "HbOldScanHybridClient"
    /**
     * Nulled in destroy, so the delayed load notification and any later posts become no-ops once
     * the client is torn down.
     */
    private var mainHandler: Handler? = Handler(Looper.getMainLooper())
    private val gson = Gson()
    /**
     * Replaced by the config value in createView; when that is null, onScanResult falls back to
     * 3000 ms.
     */
    private var scanIntervalMs: Long? = 3000
    override fun getViewType(): String {
        return "OhoHybridScan"
    }

    override fun createView(
        context: Context,
        lifecycle: Lifecycle,
        data: String
    ): View? {
        this.context = context

        Log.d(logTag, "createView: $data")
        // Blank, null-parsing or malformed data all fall back to a default config rather than
        // failing view creation.
        val config = try {
            if (data.isNullOrBlank()) {
                ScanViewInitConfig()
            } else {
                gson.fromJson(data, ScanViewInitConfig::class.java) ?: ScanViewInitConfig()
            }
        } catch (e: Exception) {
            Log.w(logTag, "Failed to parse data, using default values", e)
            ScanViewInitConfig()
        }

        includeBase64Image = config.needSnapshot
        scanIntervalMs = config.scanCodeMiniTimeInterval

        try {
            scanCodeView = ScanCodeView(context, null, 0)
                .apply {
                    setAutoLight(config.autoLight)
                    setOnScanCodeListener(this@ScanViewHybridClient)
                    setOnToggleLightListener(this@ScanViewHybridClient)
                    setCameraPermissionListener(this@ScanViewHybridClient)
                    setScanResultType(1)
                }

            // Without an Activity the view is discarded and null is returned, because the delayed
            // start needs the Activity to check it is still alive.
            val activity = PermissionDialogUtil.findActivity(context)
            if (activity != null) {
                try {
                    scanCodeView?.setLabelText(config.scanCodeTipsText)
                    // Scanning does not start here; it begins only when this delayed task runs and
                    // the Activity is neither finishing nor destroyed.
                    mainHandler?.postDelayed({
                        notifyViewLoaded(activity, this)
                    }, 500L)
                    // Here lifecycle is the method parameter, not the field, so the observer is
                    // always registered on this path.
                    lifecycle?.let { observeLifecycle(it) }
                } catch (e: Exception) {
                    Log.w(logTag, "Failed to create scan view", e)
                    scanCodeView = null
                }
            } else {
                Log.w(logTag, "Failed to get activity from context")
                scanCodeView = null
            }
            return scanCodeView
        } catch (e: Exception) {
            Log.e(logTag, "Failed to create HelloScanView", e)
            destroy()
            return null
        }

    }

    /**
     * Guards against the 500 ms delay outliving the screen: a finishing or destroyed Activity gets
     * neither a camera start nor a loaded event.
     */
    private fun notifyViewLoaded(activity: Activity, client: ScanViewHybridClient) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            scanCodeView?.startScanning()
            channel.sendEvent(client, N2HMethod.ON_SCAN_VIEW_LOADED.value, "")
        }
    }


    /**
     * The field is stored so destroy can later remove exactly this observer from this lifecycle.
     */
    private fun observeLifecycle(lifecycle: Lifecycle) {

        this.lifecycle = lifecycle

        val lifecycleObserver = object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            fun onCreate() {
                Log.d(logTag, "OnLifecycleEvent ====> HbScanViewHybridClient onCreate")
            }


            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onStart() {
                Log.d(logTag, "OnLifecycleEvent ====> HbScanViewHybridClient onStart")
            }


            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                Log.d(logTag, "OnLifecycleEvent ====> HbScanViewHybridClient onResume")
                // Only the page's pause command blocks this restart; a system-driven pause is
                // undone automatically on resume.
                if (!scanPaused) {
                    scanCodeView?.startScanning()
                }
            }


            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                Log.d(logTag, "OnLifecycleEvent ====> HbScanViewHybridClient onPause")
                scanCodeView?.stopScanning()
            }


            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStop() {
                Log.d(logTag, "OnLifecycleEvent ====> HbScanViewHybridClient onStop")
            }


            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                Log.d(logTag, "OnLifecycleEvent ====> HbScanViewHybridClient onDestroy")
                // Teardown is tied to the host lifecycle, so the page does not need to send any
                // command to release the camera.
                destroy()
            }
        }
        this.lifecycleObserver = lifecycleObserver
        lifecycle.addObserver(lifecycleObserver)
    }


    private fun toggleTorch() {
        scanCodeView?.toggleTorch()
        // Reads the torch state right after toggling and sends it as isLightOn, so the page sees
        // the state the view reports rather than a guessed one.
        val data = JSONObject(mapOf("isLightOn" to scanCodeView?.isTorchOn)).toString()
        channel.sendEvent(this, N2HMethod.ON_TORCH_STATE_CHANGED.value, data)
    }

    private fun pauseScan() {
        scanCodeView?.stopScanning()
    }

    private fun resumeScan() {
        scanCodeView?.startScanning()
    }


    /**
     * Params are parsed but unused; only the three known method names act, and anything else is
     * logged and ignored.
     */
    private fun handleCommand(method: String, params: String) {
        if (method == H2NMethod.TOGGLE_TORCH.value) {
            toggleTorch()
            return
        }
        if (method == H2NMethod.PAUSE_SCAN.value) {
            scanPaused = true
            pauseScan()
            return
        }
        if (method == H2NMethod.RE_SCAN.value) {
            scanPaused = false
            resumeScan()
            return
        }

        Log.w(logTag, "Unknown method: $method")
    }

    override fun handleMessage(message: String, callback: HybridViewFactory.ResultCallback) {
        if (message == null) return
        // Commands arriving before the view exists or after destroy are dropped silently, with no
        // callback.
        if (scanCodeView == null) return

        try {

            val jsonObject = JSONObject(message)
            // A message without a method field throws here and is caught below, so nothing runs.
            val method: String = jsonObject.getString("method")
            val params: String = jsonObject.optString("params", "")
            Log.d(logTag, "updateView: $method")
            Log.d(logTag, "updateView: $params")
            handleCommand(method, params)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun bindView(view: View?, data: String?) {
        super.bindView(view, data)
        if (view == null || scanCodeView == null) return
        // Sends the loaded event again each time the container binds a non-null view, in addition
        // to the delayed one from createView.
        channel.sendEvent(this, N2HMethod.ON_SCAN_VIEW_LOADED.value, "")
    }

    /**
     * Safe to call more than once: each resource is null-checked and then cleared, so a second
     * call finds nothing to release.
     */
    override fun destroy() {
        lifecycleObserver?.let { lifecycle?.removeObserver(it) }
        lifecycleObserver = null
        lifecycle = null

        permissionDialog?.let { dialog ->
            if (dialog.isShowing) {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    Log.w(logTag, "Failed to dismiss dialog during release", e)
                }
            }
        }
        permissionDialog = null

        // Listeners are detached first so that turning off the torch and stopping the scan below
        // cannot call back into this client during teardown.
        scanCodeView?.setCameraPermissionListener(null)
        scanCodeView?.setOnScanCodeListener(null)
        scanCodeView?.setOnToggleLightListener(null)
        if (scanCodeView?.isTorchOn == true) {
            scanCodeView?.toggleTorch()
        }
        scanCodeView?.stopScanning()
        scanCodeView?.release()
        scanCodeView = null

        // Cancels the pending delayed start so it cannot run after the view has been released.
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
    }

    override fun onMultiScanResult(
        responseCode: Int,
        scanResultList: List<String>?
    ) {

    }

    override fun onPermissionDenied() {
        // The existing dialog is passed in so the helper can reuse or replace it; the returned
        // dialog is kept so onPermissionGranted and destroy can dismiss it.
        permissionDialog = PermissionDialogUtil.showPermissionDialog(
            context,
            permissionDialog,
            { activity -> context?.let { PermissionDialogUtil.openAppSettings(it) } },
            {},
            logTag
        )
        scanCodeView?.stopScanning()
    }

    override fun onPermissionGranted() {
        permissionDialog?.let { dialog ->
            if (dialog.isShowing) {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    Log.w(logTag, "Failed to dismiss permission dialog", e)
                }
            }
        }
        permissionDialog = null
        // Resumes scanning once permission arrives, even if the page had paused it, since
        // scanPaused is not consulted here.
        scanCodeView?.startScanning()
    }

    override fun onScanResult(resultCode: Int, scanResult: String?) {
        // An error is sent only when the code is nonzero and the text is empty; a nonzero code
        // with text is treated as a result, and a zero code with no text is sent as a null result.
        if (resultCode != 0 && scanResult.isNullOrEmpty()) {
            notifyScanError(resultCode)
            return
        }
        Log.d(logTag, "onScanResult: $resultCode, $scanResult")

        val currentTime = System.currentTimeMillis()
        val interval = scanIntervalMs ?: 3000L
        // Results arriving within the minimum interval are dropped and scanning resumes
        if (lastScanTime > 0 && (currentTime - lastScanTime) < interval) {
            scanCodeView?.startScanning()
            return
        }

        lastScanTime = currentTime
        val result = mapOf("scanResult" to scanResult)
        // The base64ImageStr key is added with a null value whenever snapshots are enabled.
        val resultData = if (includeBase64Image)
            result.plus("base64ImageStr" to null)
        else
            result
        val data = JSONObject(resultData).toString()
        channel.sendEvent(
            this@ScanViewHybridClient,
            N2HMethod.ON_SCAN_RESULT.value,
            data
        )
    }

    private fun notifyScanError(error: Int) {
        val data = JSONObject(mapOf("error" to error)).toString()
        channel.sendEvent(
            this@ScanViewHybridClient,
            N2HMethod.ON_SCAN_ERROR.value,
            data
        )
    }

    /**
     * Torch changes reported by the view itself go out with the same event and key as
     * page-requested toggles.
     */
    override fun onTorchToggled(isLightOpen: Boolean) {
        val data = JSONObject(mapOf("isLightOn" to isLightOpen)).toString()
        channel.sendEvent(
            this@ScanViewHybridClient,
            N2HMethod.ON_TORCH_STATE_CHANGED.value,
            data
        )
    }

}
