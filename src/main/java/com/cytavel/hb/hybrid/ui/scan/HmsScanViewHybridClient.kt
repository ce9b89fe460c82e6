/*
 * A hybrid view factory that creates a scan view for the page and bridges it both ways. createView
 * reads the start-up config from the id string, builds the view on the hosting activity and ties
 * it to the lifecycle. The view's listener callbacks become JSON events sent through the
 * container, and handleMessage turns the page's JSON commands into calls on the view. Each
 * instance holds its state in scanView, lifecycle, permissionDialog and the main-thread handler.
 * destroy releases all of it, whether it is called directly or on ON_DESTROY.
 */
package com.cytavel.hb.hybrid.ui.scan

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.gson.Gson
import com.cytavel.hb.hybrid.ui.scan.a.PermissionDialogUtil
import com.cytavel.hb.hybrid.ui.scan.const_.H2NMethod
import com.cytavel.hb.hybrid.ui.scan.const_.N2HMethod
import com.cytavel.hb.hybrid.ui.scan.const_.ScanViewInitConfig
import com.cytavel.hb.web.hybridui.core.HybridViewFactory
import com.cytavel.hb.web.hybridui.core.HybridWebContainer
import com.cytavel.helloscan.PermissionListener
import com.cytavel.helloscan.ScanErrorListener
import com.cytavel.helloscan.ScanLightListener
import com.cytavel.helloscan.ScanSuccessListenerWithBitmap
import com.cytavel.helloscan.view.HelloScanView
import org.json.JSONObject

/**
 * The scanner client on HMS ScanKit, which ScanPlugin picks when ScanEngineChecker finds the ScanKit
 * classes: it hosts a HelloScanView in the page, sends its results, errors, torch state and
 * permission denial to the page as events and runs the page's torch, pause and rescan commands.
 */
class HmsScanViewHybridClient(private val channel: HybridWebContainer) : HybridViewFactory {

    private val logTag = "HmsScanViewHybridClient"
    private var scanView: HelloScanView? = null
    private var lifecycle: Lifecycle? = null
    private var permissionDialog: Dialog? = null
    /**
     * Set from the config in createView; it decides whether scan results carry a base64 snapshot.
     */
    private var includeBase64Image = false
    /**
     * Nullable so that destroy can drop it after clearing pending posts; once it is null, later
     * posts are skipped.
     */
    private var mainHandler: Handler? = Handler(Looper.getMainLooper())

    /**
     * Forwards lifecycle events to the view; ON_DESTROY runs the full destroy, which also removes
     * this observer.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> scanView?.onStart()
            Lifecycle.Event.ON_RESUME -> scanView?.onResume()
            Lifecycle.Event.ON_PAUSE -> scanView?.onPause()
            Lifecycle.Event.ON_STOP -> scanView?.onStop()
            Lifecycle.Event.ON_DESTROY -> destroy()
            else -> Unit
        }
    }

    override fun getViewType(): String = "OhoHybridScan"

    override fun createView(context: Context, lifecycle: Lifecycle, id: String): View? {
        // The id string carries the config as JSON. A null parse result and a parse error both
        // fall back to the default config, so creation goes on either way.
        val config = try {
            Gson().fromJson(id, ScanViewInitConfig::class.java) ?: ScanViewInitConfig()
        } catch (e: Exception) {
            Log.w(logTag, "Failed to parse data, using default values", e)
            ScanViewInitConfig()
        }
        // If no activity is found behind the context, no view is created and null is returned.
        val activity = PermissionDialogUtil.findActivity(context) ?: return null
        includeBase64Image = config.needSnapshot
        val view = HelloScanView(activity).apply {
            autoLight = config.autoLight
            updateOcrState(config.openOcr, config.ocrDelayTime)
            // Bitmap return is turned on only when a snapshot is requested, which keeps it in step
            // with includeBase64Image.
            if (config.needSnapshot) enableBitmapReturn()
            setLabelText(config.scanCodeTipsText)
            onScanSuccess = object : ScanSuccessListenerWithBitmap {
                override fun onScanResult(scanResult: String) = sendResult(scanResult, null)
                override fun onScanResultWithBitmap(scanResult: String, bitmap: Bitmap) =
                    sendResult(scanResult, bitmap)
            }
            onScanError = object : ScanErrorListener {
                override fun onValue(error: Int) = send(N2HMethod.ON_SCAN_ERROR, mapOf("error" to error))
            }
            scanLightListener = object : ScanLightListener {
                override fun onValue(value: Boolean) = send(N2HMethod.ON_TORCH_STATE_CHANGED, mapOf("isLightOn" to value))
            }
            permissionListener = object : PermissionListener {
                // Dismisses and forgets any permission dialog left over from an earlier denial.
                override fun onStart() {
                    permissionDialog?.dismiss()
                    permissionDialog = null
                }

                // onStop is handled as a denial: the page gets an event and the settings dialog is
                // shown.
                override fun onStop() = onPermissionDenied(activity)
            }
        }
        scanView = view
        // The view is created before the lifecycle observer is added, so the first forwarded event
        // already finds it in place.
        view.create(activity, null)
        this.lifecycle = lifecycle
        lifecycle.addObserver(lifecycleObserver)
        // As the default client does: the page hears that the view is loaded half a second later.
        mainHandler?.postDelayed({
            // The activity check keeps the event from going out once the activity is finishing or
            // destroyed; destroy also cancels the post by clearing the handler.
            if (!activity.isFinishing && !activity.isDestroyed) channel.sendEvent(this, N2HMethod.ON_SCAN_VIEW_LOADED.value, "")
        }, 500L)
        return view
    }

    private fun onPermissionDenied(activity: Activity) {
        // The page is told first, then the dialog is shown. The current dialog is passed to the
        // helper, and the returned dialog is kept so that onStart or destroy can dismiss it.
        send(N2HMethod.ON_CAMERA_PERMISSION_DENIED, emptyMap())
        permissionDialog = PermissionDialogUtil.showPermissionDialog(
            activity, permissionDialog, { scanView?.openAppSettings(it) }, {}, logTag
        )
    }

    private fun sendResult(scanResult: String, bitmap: Bitmap?) {
        // For example, result "abc" gives {"scanResult":"abc"}, with base64ImageStr added when
        // snapshots are on; the plain callback passes a null bitmap.
        val result = mapOf("scanResult" to scanResult)
        send(
            N2HMethod.ON_SCAN_RESULT,
            if (includeBase64Image) result.plus("base64ImageStr" to PermissionDialogUtil.bitmapToBase64(bitmap, null)) else result
        )
    }

    private fun send(method: N2HMethod, data: Map<String, Any?>) {
        // org.json turns the map into a JSON object in which Int and Boolean values keep their
        // JSON types.
        channel.sendEvent(this, method.value, JSONObject(data).toString())
    }

    override fun handleMessage(content: String, callback: HybridViewFactory.ResultCallback) {
        // A message that arrives before createView or after destroy is dropped with no action.
        val view = scanView ?: return
        try {
            // Expects an object such as {"method": name}. A missing key or invalid JSON throws and
            // is logged below, and an unknown name maps to null.
            when (H2NMethod.findByValue(JSONObject(content).getString("method"))) {
                H2NMethod.TOGGLE_TORCH -> {
                    view.switchLight()
                    // After switching, the new torch state is read back from the view and sent to
                    // the page.
                    send(N2HMethod.ON_TORCH_STATE_CHANGED, mapOf("isLightOn" to view.isLightOn()))
                }
                H2NMethod.PAUSE_SCAN -> view.pauseScan()
                H2NMethod.RE_SCAN -> view.reScan()
                null -> Log.w(logTag, "Unknown method: $content")
            }
        } catch (e: Exception) {
            Log.w(logTag, "Bad message: $content", e)
        }
    }

    override fun destroy() {
        // Each step nulls its field, so a second call finds nothing left to release.
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = null
        permissionDialog?.dismiss()
        permissionDialog = null
        scanView?.onDestroy()
        scanView = null
        // Removes the delayed loaded event, and any other pending post, before the handler is
        // dropped.
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
    }
}
