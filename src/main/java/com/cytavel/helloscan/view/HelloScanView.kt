/*
 * Hosts a camera code scanner inside a FrameLayout and wires a RemoteView preview to permission
 * handling, OCR, light control, EchoManager feedback and path tracking. The host calls create with
 * an Activity first. Once the camera permission is granted, initRemoteView builds a full-screen
 * preview and startScanning begins decoding, while the host forwards its lifecycle calls (onStart,
 * onResume, onPause, onStop, onDestroy). One currentState value (idle, start or stop) guards
 * startScanning and stopScanning, so a repeated call changes nothing. Results flow from the
 * RemoteView callback through onScanResult to the markers, the success listener and feedback, and
 * delayed runnables handle rescanning on focus and automatic torch switching.
 */
package com.cytavel.helloscan.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cytavel.android.component.logger.core.LoggerManager
import com.cytavel.helloscan.R
import com.cytavel.helloscan.echo.EchoManager
import com.cytavel.helloscan.echo.ScanLightControl
import com.cytavel.helloscan.ocr.OcrCallback
import com.cytavel.helloscan.ocr.OcrManager
import com.cytavel.helloscan.ocr.OcrScanListener
import com.cytavel.helloscan.ScanSuccessListenerWithBitmap
import com.cytavel.helloscan.ScanErrorListener
import com.cytavel.helloscan.ScanLightListener
import com.cytavel.helloscan.ScanResult
import com.cytavel.helloscan.ScanResultClickListener
import com.cytavel.helloscan.ScanSpeedListener
import com.cytavel.helloscan.ScanSuccessListener
import com.cytavel.helloscan.PermissionListener
import com.cytavel.helloscan.tracking.ScanTracker
import com.cytavel.helloscan.tracking.reportException
import com.cytavel.helloscan.tracking.reportPoint
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.platform.PermissionBuilder
import com.yanzhenjie.platform.ResultCallback

class HelloScanView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attr, defStyleAttr),
    ScanLightControl {
    /**
     * Although lazy, it is created during construction because init calls start on it; path steps
     * gather until onDestroy calls report.
     */
    val tracker by lazy { ScanTracker() }

    private val echoManager by lazy { EchoManager() }

    var onScanSuccess: ScanSuccessListener? = null
    var onScanError: ScanErrorListener? = null
    var scanSpeedListener: ScanSpeedListener? = null
    var permissionListener: PermissionListener? = null
    /**
     * Read only by onLightVisibleChanged; after a manual switchLight, scheduleLightToggle ignores
     * it.
     */
    var autoLight = true
    var scanLightListener: ScanLightListener? = null
    var disableSoundAndVibration = false
    /**
     * A value of 0 skips result markers and passes false to the finder label; any other value
     * draws markers.
     */
    var scanResultShowType = 1
    var ocrScanListener: OcrScanListener? = null
    /**
     * Created on the first permission request and reused by later ones, such as the request after
     * returning from app settings; released in onDestroy and on detach.
     */
    private var permissionHelper: PermissionBuilder? = null

    /**
     * 是否已启动OCR识别
     */
    private var ocrStarted = false
    /**
     * updateOcrState configures it through platformPower and delay; onScanResult sets
     * platformPower to true before destroying it.
     */
    private val ocrManager = OcrManager()

    private val markerWidth = 36f
    private val markerHeight = 36f
    /**
     * idle holds only until the first start or stop; after that, currentState alternates between
     * start and stop.
     */
    private val startState = 1
    private val stopState = 2
    private val idleState = 0
    private var currentState = idleState

    // 扫码耗时上报
    private var scanStartTime: Long = 0L

    /**
     * Kept so that cancelFocusRescan or detaching can remove the pending rescan before it runs.
     */
    private var focusRescanRunnable: Runnable? = null

    private var lightToggleRunnable: Runnable? = null

    private var remoteView: RemoteView? = null

    /**
     * Only initRemoteView reads this, so enableBitmapReturn must be called before the permission
     * is granted to affect the preview.
     */
    private var returnBitmap = false

    private var savedBundle: Bundle? = null
    private var activity: Activity? = null
    private var finderView: HelloScanViewFinder? = null

    /**
     * The inflated layout supplies the rim1 container and scan_view_finder that initRemoteView and
     * getScanRect look up.
     */
    init {
        tracker.start()
        inflate(context, R.layout.view_hello_scan, this)
    }

    /**
     * The activity and bundle are kept so that openAppSettings can repeat the permission request
     * when the user comes back.
     */
    fun create(activity: Activity, savedInstanceState: Bundle?) {
        tracker.appendPathStep("create")
        this@HelloScanView.savedBundle = savedInstanceState
        this@HelloScanView.activity = activity
        this@HelloScanView.requestPermission(activity, savedInstanceState)
    }

    fun updateOcrState(enable: Boolean?, interval: Long) {
        ocrManager.platformPower = enable
        ocrManager.delay = interval
    }

    fun setLightValue(value: Int) {
        echoManager.setLuxThreshold(value)
    }

    fun enableBitmapReturn() {
        this@HelloScanView.returnBitmap = true
    }

    /**
     * Once switchLight sets this, it stays true for the view's lifetime and turns off all
     * automatic torch switching.
     */
    private var lightManuallySet = false

    /**
     * 请求权限
     */
    private fun requestPermission(activity: Activity, savedInstanceState: Bundle?) {
        tracker.appendPathStep("pStart")

        if (permissionHelper == null) {
            permissionHelper = PermissionBuilder.newBuilder()
        }

        permissionHelper?.requestCamera(
            context,
            object : ResultCallback() {
                // The state is reset to idle before startScanning so that a newly built preview is
                // started even if the old one was left in the start state. An exception is
                // reported and not thrown, so a failure can leave no preview.
                override fun onGranted(grantPermissions: MutableList<String>) {
                    try {
                        tracker.appendPathStep("pGrant")
                        // permission-listener 申请相机权限结果
                        permissionListener?.onStart()
                        initRemoteView(activity, savedInstanceState)
                        currentState = idleState
                        startScanning()
                        echoManager.start(context, this@HelloScanView, false)
                    } catch (e: Exception) {
                        reportException("pGrantException", e.message)
                    }
                }

                // Calls the listener's onStop; an exception from the listener is reported rather
                // than propagated.
                override fun onResultAll(
                    isAllGranted: Boolean,
                    grantedPermissions: MutableList<String>,
                    deniedPermissions: MutableList<String>
                ) {
                    tracker.appendPathStep("pDeny")
                    try {
                        // permission-listener 申请相机权限结果
                        permissionListener?.onStop()
                    } catch (e: Exception) {
                        reportException("pDenyException", e.message)
                    }
                }
            },
        )
    }

    private fun initRemoteView(activity: Activity, savedInstanceState: Bundle?) {
        // The previous preview is destroyed and detached first, so a second grant does not stack
        // two RemoteViews in rim1.
        this.remoteView?.let { old ->
            old.onDestroy()
            (old.parent as? ViewGroup)?.removeView(old)
        }
        this.remoteView = null
        // Besides returning the box, getScanRect sizes the finder, stores finderView and writes
        // the screen size, so it must run before the builder.
        val rect = getScanRect()
        // 加载RemoteView
        val builder =
            RemoteView.Builder()
                .setContext(activity)
                .setBoundingBox(rect).setFormat(0)

        // Bitmap return is fixed at build time; later changes to returnBitmap affect only the next
        // rebuild.
        if (returnBitmap) {
            builder.enableReturnBitmap()
        }

        val remoteView = builder.build()
        // 前置初始化RemoteView
        remoteView.onCreate(savedInstanceState)

        // 设置点亮闪光话监听
        remoteView.setOnLightVisibleCallback { isLightOpen ->
            onLightVisibleChanged(isLightOpen)
        }

        // 设置扫码返回监听
        remoteView.setOnResultCallback { result ->
            onScanResult(activity, result)
        }

        // 扫码异常监听
        remoteView.setOnErrorCallback { errorCode ->
            onScanError(errorCode)
        }

        this.remoteView = remoteView

        // 将RemoteView加到界面布局中
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Assumes the inflated layout contains a FrameLayout with id rim1.
        val rootView = this.findViewById<FrameLayout>(R.id.rim1)
        rootView.addView(remoteView, params)

        tracker.appendPathStep("addRemoteViewFinish")
    }

    /**
     * OCR is destroyed and the preview stopped before anything else, so no second result or OCR
     * success arrives while this result is delivered. reportScanSpeed measures time from the
     * latest startScanning.
     */
    private fun onScanResult(activity: Activity, result: Array<out HmsScan>) {
        ocrManager.platformPower = true
        ocrManager.onDestroy()
        tracker.markScanDone()
        stopScanning()
        reportScanSpeed()
        val infoMap = convertScanResults(result)
        if (scanResultShowType != 0) {
            drawResultMarkers(infoMap)
        }
        // Only the first result reaches the listener. For example, with two codes both get arrow
        // markers, but the text and bitmap come from index 0; an empty array gives "" and a null
        // bitmap.
        var resultText = ""
        var bitmap: Bitmap? = null
        if (infoMap.isNotEmpty()) {
            resultText = infoMap[0].value ?: ""
            bitmap = infoMap[0].bitmap
        }
        tracker.appendPathStep("result", resultText)
        // A listener that implements the bitmap variant receives only that callback when a bitmap
        // came back (enableBitmapReturn), never the text-only one as well.
        val listener = onScanSuccess
        if (listener is ScanSuccessListenerWithBitmap && bitmap != null) {
            listener.onScanResultWithBitmap(resultText, bitmap)
        } else {
            listener?.onScanResult(resultText)
        }
        scanLightListener?.onValue(false)
        // This skips only the EchoManager feedback; the listeners above have already been called.
        if (disableSoundAndVibration) {
            return
        }
        echoManager.playFeedback(activity)
    }

    /**
     * Builds one ScanResult per HmsScan in array order, taking originalValue, borderRect and
     * originalBitmap.
     */
    private fun convertScanResults(result: Array<out HmsScan>): MutableList<ScanResult> {
        val resultInfos = mutableListOf<ScanResult>()
        for (i in result.indices) {
            val scanResult = ScanResult(result[i].originalValue)
            scanResult.rect = result[i].borderRect
            scanResult.bitmap = result[i].originalBitmap
            resultInfos.add(scanResult)
        }
        return resultInfos
    }

    /**
     * Timing is reported here too, so a later result after this error reports no speed. Error code
     * 1 also calls the permission listener's onStop.
     */
    private fun onScanError(errorCode: Int) {
        reportPoint("scanError", errorCode.toString())
        reportScanSpeed()
        if (1 == errorCode) {
            permissionListener?.onStop()
        }
        onScanError?.onValue(errorCode)
    }

    /**
     * On return from settings, the permission request runs again with the stored activity and
     * bundle; if create was never called, activity is null and nothing is requested.
     */
    fun openAppSettings(context: Context) {
        AndPermission.with(context).runtime().setting().onComeback {
            tracker.appendPathStep("pBackFromSetting")
            activity?.let { requestPermission(it, savedBundle) }
        }.start()
    }

    private fun drawResultMarkers(infoMap: MutableList<ScanResult>) {
        // More than one result uses the arrow drawable; one result, or none, uses the dot. Both
        // are passed at 36 by 36.
        val bitmap: Bitmap = if (infoMap.size > 1) {
            BitmapFactory.decodeResource(resources, R.drawable.scan_success_arrow)
        } else {
            BitmapFactory.decodeResource(resources, R.drawable.scan_success_dot)
        }

        finderView?.showResults(bitmap, markerWidth, markerHeight, infoMap)
    }

    fun setLabelText(labelString: String) {
        finderView?.setLabel(labelString, scanResultShowType != 0)
    }

    /**
     * 上报扫码耗时
     */
    private fun reportScanSpeed() {
        // Resetting to 0 makes only the first result or error after a start report a speed. For
        // example, a start at 1000 ms and a result at 1450 ms give onTick(450), and a later error
        // reports nothing.
        if (scanStartTime > 0) {
            scanSpeedListener?.onTick(
                System.currentTimeMillis() - scanStartTime,
            )
            scanStartTime = 0L
        }
    }

    /**
     * 设置扫描区域
     */
    private fun getScanRect(): Rect {
        // The bounding box covers the whole display, for example Rect(0, 0, 1080, 2340) on a 1080
        // by 2340 screen. As a side effect, the finder is sized to the screen with its laser
        // enabled, and the shared screenWidth and screenHeight are updated.
        val rect = Rect()
        // 获取屏幕分辨率
        val metrics = resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels

        val scanViewFinder = this.findViewById<HelloScanViewFinder?>(R.id.scan_view_finder)
        scanViewFinder?.let {
            val layoutParams = FrameLayout.LayoutParams(screenWidth, screenHeight)
            it.layoutParams = layoutParams
            it.drawLaserEnable = true
        }
        this@HelloScanView.finderView = scanViewFinder

        val previewLeft = 0
        val previewRight = screenWidth
        val previewTop = 0
        val previewBottom = screenHeight
        rect.left = previewLeft
        rect.right = previewRight
        rect.top = previewTop
        rect.bottom = previewBottom
        return rect
    }

    fun onStart() {
        LoggerManager.i("newScanPath", "-scanview-life-onStart ")
        tracker.appendPathStep("lStart")
        startScanning()
    }

    private fun startScanning() {
        // Without a preview, or when already started, this returns early; both idle and stop lead
        // to a start.
        val rv = remoteView ?: return
        if (startState == currentState) return
        LoggerManager.i("newScanPath", "-scanview-开始扫码-")
        currentState = startState
        rv.onStart()
        finderView?.clearResults()
        scanStartTime = System.currentTimeMillis()
        tracker.markReady()
        // OCR opens only once until onDestroy clears ocrStarted; when OCR reports success,
        // scanning stops just as it does for a code result.
        if (ocrStarted) return
        ocrStarted = true
        ocrManager.openOcr(rv.context, rv.rootView, ocrScanListener, object : OcrCallback {
            override fun onSuccess() {
                stopScanning()
            }
        })
    }

    fun onResume() {
        LoggerManager.i("newScanPath", "-scanview-[onResume] ")
        tracker.appendPathStep("lResume")
        remoteView?.onResume()
    }

    fun onPause() {
        LoggerManager.i("newScanPath", "-scanview-[onPause] ")
        tracker.appendPathStep("lPause")
        remoteView?.onPause()
    }

    fun onDestroy() {
        // Clearing ocrStarted lets a later startScanning open OCR again.
        tracker.report()
        remoteView?.onDestroy()
        finderView?.stopAnimations()
        echoManager.stop()
        permissionHelper?.release()
        ocrStarted = false
        ocrManager.onDestroy()
    }

    /**
     * onStop的时机，后续会根据[onAutoFocusResult]->[startScanning]  继续唤起扫描
     */
    fun onStop() {
        LoggerManager.i("newScanPath", "-scanview-life-onStop ")
        tracker.appendPathStep("lStop")
        stopScanning()
    }

    /**
     * 手动切换闪光灯，之后不再自动补光
     */
    fun switchLight() {
        tracker.appendPathStep("switchLight")
        // A stopped preview is restarted first so the torch switch applies to a live camera.
        if (stopState == currentState) {
            reScan()
        }
        try {
            // The flag is set before switching, so a pending or later automatic toggle returns
            // early.
            lightManuallySet = true
            remoteView?.switchLight()
            echoManager.checkDark()
        } catch (e: Exception) {
            e.printStackTrace()
            reportException("switchLight", e.message)
        }
    }

    /**
     * Returns the torch state, not a measured brightness.
     */
    override fun isDark(): Boolean = isLightOn()

    fun isLightOn(): Boolean {
        var isLightOn = false
        try {
            // Any exception while reading lightStatus leaves the result false.
            if (null != remoteView) {
                isLightOn = remoteView!!.lightStatus
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportException("isLightOn", e.message)
        }
        return isLightOn
    }

    override fun onDarkChanged(dark: Boolean) {
    }

    /**
     * 弱光提示回调，仅在autoLight开启时自动补光
     */
    private fun onLightVisibleChanged(isLightOpen: Boolean) {
        if (autoLight) scheduleLightToggle(isLightOpen)
    }

    private var lightToggleAllowed = true

    /**
     * Schedules a toggle only when the callback reports true and the torch is off.
     * lightToggleAllowed never becomes true again, so this fires at most once per view, 300 ms
     * later, replacing any pending toggle.
     */
    private fun scheduleLightToggle(isLightOpen: Boolean?) {
        if (lightManuallySet) return
        if (!lightToggleAllowed) return
        if (true == isLightOpen && !isLightOn()) {
            lightToggleAllowed = false
            lightToggleRunnable?.let { removeCallbacks(it) }
            val runnable = Runnable { toggleLight() }
            lightToggleRunnable = runnable
            postDelayed(runnable, lightToggleDelayMs)
        }
    }

    private fun toggleLight() {
        try {
            // switchLight flips the current state, so the listener then receives the state after
            // the flip.
            remoteView?.switchLight()
            scanLightListener?.onValue(isLightOn())
        } catch (e: Exception) {
            e.printStackTrace()
            reportException("toggleLight", e.message)
        }
    }

    fun reset() {
        // do nothing
    }

    /**
     * 暂停扫描
     */
    fun pauseScan() {
        LoggerManager.i("newScanPath", "-scanview-[pauseScan] ")
        tracker.appendPathStep("lStop", "pauseScan")
        stopScanning()
    }

    private fun stopScanning() {
        // Without a preview, or when already stopped, this returns early; idle can move straight
        // to stop.
        val rv = remoteView ?: return
        if (stopState == currentState) return
        LoggerManager.i("newScanPath", "-scanview-停止扫码-")
        currentState = stopState
        rv.onStop()
    }

    /**
     * 重新开启扫描
     */
    fun reScan() {
        LoggerManager.i("newScanPath", "-scanview-[reScan] ")
        tracker.appendPathStep("lStart", "reScan")
        startScanning()
    }

    /**
     * 页面获取焦点的时候，延迟1s执行，防止过度refocus。
     */
    fun onAutoFocusResult(isRequestFocus: Boolean) {
        // Gaining focus while stopped schedules startScanning 1000 ms later and replaces any
        // earlier pending rescan; losing focus cancels it. Gaining focus while idle or started
        // only records the focus.
        tracker.markWindowFocus(isRequestFocus)
        if (isRequestFocus && currentState == stopState) {
            tracker.appendPathStep("lStart", "focus_rescan")
            cancelFocusRescan()
            focusRescanRunnable = Runnable { startScanning() }
            postDelayed(focusRescanRunnable, focusRescanDelayMs)
        }
        if (!isRequestFocus) {
            cancelFocusRescan()
        }
    }

    private fun cancelFocusRescan() {
        // This is Kotlin's scope function run on a nullable Runnable, not Runnable.run, so this
        // refers to the pending runnable and the log line is written even when nothing is pending.
        focusRescanRunnable.run {
            LoggerManager.i("newScanPath", "-移除 runnable")
            if (this != null) {
                removeCallbacks(this)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 移除回调
        removeCallbacks(focusRescanRunnable)
        removeCallbacks(lightToggleRunnable)
        permissionHelper?.release()
    }

    fun setResultClickListener(resultClickListener: ScanResultClickListener) {
        this.finderView?.resultClickListener = resultClickListener
    }

    /**
     * Scales by display density and truncates; for example, 36 dp at density 3 gives 108 px.
     */
    private fun dpToPx(context: Context, valueInDp: Float): Int {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            valueInDp,
            metrics,
        ).toInt()
    }

    companion object {
        private const val focusRescanDelayMs = 1_000L
        private const val lightToggleDelayMs = 300L

        /**
         * Shared by all instances and written only by getScanRect, so both stay 0 until a preview
         * has been built.
         */
        var screenWidth = 0
        var screenHeight = 0
    }
}
