/*
 * Runs a delayed text recognition on the camera preview. After a delay it grabs the TextureView
 * bitmap, re-encodes it as JPEG at a configured quality, and sends it to an OCR SDK for online
 * recognition. openOcr decides whether this runs. A non-null platformPower overrides the A/B test:
 * true uses local defaults and false does nothing. A null platformPower consults the A/B cache and
 * reads the delay and quality from the config center's "Platform" module. Scheduling uses a
 * main-thread Handler, onDestroy cancels a pending task and releases the SDK, and each step is
 * reported through ScanTracker.
 */
package com.cytavel.helloscan.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.TextureView
import android.view.View
import com.hb.ride.ocr.HBRideOCRSdk
import com.hb.ride.ocr.RideOcrBase
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.helloscan.R
import java.io.ByteArrayOutputStream

class OcrManager {
    /**
     * Milliseconds before recognition starts. It is read by startScanOCR when the task is
     * scheduled.
     */
    var delay: Long = 0
    /**
     * Checked by canStartOcr. Within this class it is only ever assigned false, in init and
     * onDestroy.
     */
    var busy: Boolean = false
    /**
     * Cleared when a task is scheduled and restored by init, so each openOcr call schedules at
     * most one recognition.
     */
    var ready: Boolean = true //控制资源
    private var ocrSdk: RideOcrBase? = null
    private var context: Context? = null

    private var textureView: TextureView? = null
    private var pendingTask: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())
    var ocrScanListener: OcrScanListener? = null
    private var ocrCallback: OcrCallback? = null
    /**
     * Works as three states. Null lets the A/B test decide. True forces OCR on with local
     * defaults. False makes openOcr do nothing beyond tracking.
     */
    var platformPower: Boolean? = null //用于控制在同时调用此库中的ocr代码和ocr库中代码时是否走ab逻辑

    @Suppress("PrivatePropertyName")
    private val WAIT_TIME = "enter_scan_ocr_wait_time" //ocr倒计时 key
    @Suppress("PrivatePropertyName")
    private val COMPRESS = "compress_quality_key" //ocr图片压缩质量 key
    /**
     * JPEG quality passed to Bitmap.compress. It is 50 on the forced path and parsed from config
     * otherwise.
     */
    private var compressValue = 0 //图片压缩质量 0-100

    /**
     * Result of the A/B lookup on the null-platformPower path. canStartOcr also reads it, and
     * onDestroy clears it.
     */
    private var abEnabled = false

    fun openOcr(
        context: Context?,
        textureView: View?,
        resultCallback: OcrScanListener?,
        ocrCallback: OcrCallback?
    ) {
        // Stored first because isAbEnabled reads it for the A/B lookup.
        this.context = context

        // For example, platformPower = false logs the override and returns without storing
        // listeners or scheduling anything.
        if (platformPower != null) {
            ScanTracker.trackOcr("openOcr: $platformPower,不走平台逻辑")
            if (platformPower!!) {
                this.ocrCallback = ocrCallback
                init(textureView, resultCallback)
                // The current delay is passed in and is never null, so the 2000 ms fallback does
                // not apply. The wait is whatever delay already holds, 0 unless a caller changed
                // it.
                initDelay(delay)
                startScanOCR()
            }
        } else {
            abEnabled = isAbEnabled()

            ScanTracker.trackOcr("走平台逻辑，ab:$abEnabled")
            if (abEnabled) {
                this.ocrCallback = ocrCallback
                init(textureView, resultCallback)
                // Config values replace delay and quality before scheduling, because startScanOCR
                // reads delay.
                configurationFlag()
                startScanOCR()
            }
        }
    }

    private fun init(textureView: View?, ocrScanListener: OcrScanListener?) {
        this.ocrScanListener = ocrScanListener
        this.ready = true
        this.busy = false
        if (textureView != null) {
            // Looks up the child with id surfaceView inside the passed view. If no such child
            // exists, the field becomes null and doOcr later tracks a missing picture.
            this.textureView = textureView.findViewById(R.id.surfaceView)
        }
    }

    //设置ocr延迟时间，为空时默认2000毫秒，压缩质量固定为50
    private fun initDelay(delayStart: Long?) {
        delay = delayStart ?: 2000
        compressValue = 50
    }

    //读取平台配置
    private fun configurationFlag() {
        //设置OCR倒计时时间 平台配置文件
        setOCRDelay()
        //设置图片压缩率 平台配置文件
        setBitmapCompress()
    }

    private fun setBitmapCompress() {
        val ocrCompressConfig = ConfigCenterManager.requireInstance().getModuleConfig("Platform")
        val value = ocrCompressConfig.getString(COMPRESS, "50")
        // For example, "75" gives quality 75, "75.9" truncates to 75, and empty or non-numeric
        // text gives 0.
        compressValue = getCompressValue(value)
        ScanTracker.trackOcr("平台配置的ocr图片压缩率 : $value")
    }

    private fun setOCRDelay() {
        val ocrWaitConfig = ConfigCenterManager.requireInstance().getModuleConfig("Platform")
        val value = ocrWaitConfig.getString(WAIT_TIME, "2")
        // The config stores seconds. "3" gives 3000 ms, and "2.5" falls back through Double
        // parsing to 2, giving 2000 ms. Unparseable text gives 0, so there is no wait.
        this.delay = getWaitTime(value) * 1000
        ScanTracker.trackOcr("平台配置的ocr延迟时间 : $value" + "s")
    }

    private fun startScanOCR() {
        // Keeps the Runnable so that onDestroy can cancel it before it runs on the main looper.
        if (canStartOcr()) {
            ready = false
            pendingTask = Runnable { doOcr() }
            handler.postDelayed(pendingTask!!, delay)
        }
    }

    private fun doOcr() {
        // The SDK instance is created on the first recognition and reused until onDestroy releases
        // it.
        if (ocrSdk == null) {
            ocrSdk = HBRideOCRSdk.newBuilder() as RideOcrBase
        }
        // TextureView.bitmap copies the current preview frame and is null when the surface is not
        // available yet.
        var bitmap = textureView?.bitmap
        if (bitmap != null) {
            // Round-trips through JPEG so the SDK receives an image at compressValue quality. A
            // null result is tracked as a picture failure.
            bitmap = compressImage(bitmap, compressValue)
            if (bitmap != null) {
                ScanTracker.trackOcrStart()
                try {
                    // Results arrive through the callback. Only a non-empty result notifies
                    // ocrCallback and then ocrScanListener. Errors are only tracked and logged,
                    // and nothing here schedules another attempt.
                    ocrSdk?.doRegOnLine(bitmap, object : RideOcrBase.RecognizeCallback {
                        override fun onResult(result: String?) {
                            ScanTracker.trackResult("success",result)
                            Log.e("zhhhh", "doRegOnLine onResult: $result")
                            if (!result.isNullOrEmpty()) {
                                Log.e("zhhhh", "ocrScanListener ocrScanResultSuccess: $result")
                                ocrCallback?.onSuccess()
                                ocrScanListener?.onResult(result)
                            }
                        }

                        override fun onError(msg: String?, errorCode: Int) {
                            ScanTracker.trackResult("error",msg)
                            Log.e("zhhhh", "doRegOnLine onError: $msg，errorCode: $errorCode")
                        }
                    })
                } catch (e: Exception) {
                    // Exceptions thrown synchronously by the SDK call are tracked instead of
                    // propagated.
                    ScanTracker.trackOcrException("调用ocr sdk方法," + e.message)
                }
            } else {
                ScanTracker.trackPictureFail()
            }
        } else {
            ScanTracker.trackNoPicture()
        }

    }

    /**
     * 检测ocr是否允许启动
     */
    private fun canStartOcr(): Boolean {
        // Requires not busy, not already scheduled, and either the forced switch or a positive A/B
        // result. For example, platformPower null with abEnabled false returns false.
        return !busy && ready && (platformPower == true || abEnabled)
    }

    /**
     * ab逻辑判断
     */
    private fun isAbEnabled(): Boolean {
        val currentContext = context
        // Reads the context stored by openOcr. Without it, the experiment counts as off. Otherwise
        // it is on only when the cached result's version id equals the expected one.
        if (currentContext == null) return false
        val cachedAbTestResult = AbTestManager.getInstance().getABTestCacheResultWithId(
            currentContext,
            "202402271419108210",
            "202402271419123764"
        )
        return "202402271419124292" == cachedAbTestResult.versionID
    }

    //移除待执行的ocr任务并释放ocr资源
    fun onDestroy() {
        // Removes the pending Runnable if it has not run yet. It then releases and drops the SDK,
        // so the next doOcr builds a new one.
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask!!)
        }
        busy = false
        ocrSdk?.release()
        ocrSdk = null
        abEnabled = false
        Log.e("zhhh", "HelloScanOCRManager onDestroy: ")
    }

    /**
     * Returns whole seconds. "0.0" returns 0 at once and integer text parses directly. Decimal
     * text is truncated through the Double fallback, and null or unparseable text gives 0.
     */
    private fun getWaitTime(string: String?): Long {
        var delay_ = 0L
        if ("0.0" == string) return delay_
        try {
            delay_ = string?.toLong() ?: 0L
        } catch (e: Exception) {
            delay_ = string?.toDoubleOrNull()?.toLong() ?: 0L
        }
        return delay_
    }

    private fun getCompressValue(string: String?): Int {
        // Null or empty text gives 0, and other values are not clamped. For example, 150 makes
        // Bitmap.compress throw, compressImage catches that, and the bitmap comes back null.
        if (string.isNullOrEmpty()) return 0
        var compress = 0
        try {
            compress = string.toBigDecimalOrNull()?.toInt() ?: 0
        } catch (e: Exception) {

        }
        return compress
    }

    /**
     * 压缩图片
     */
    private fun compressImage(image: Bitmap, value: Int): Bitmap? {
        // Encodes to JPEG in memory at the given quality and decodes the bytes back into a new
        // bitmap. Any exception is tracked and the method returns null.
        var bitmap: Bitmap? = null
        try {
            // 压缩图片质量
            val baos = ByteArrayOutputStream()
            // 质量压缩方法，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, value, baos)
            val bytes = baos.toByteArray()
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            ScanTracker.trackOcrException("压缩图片时，" + e.message)
        }
        return bitmap
    }

}
