/*
 * Coordinates an OCR fallback alongside code scanning. After init, runOcrAbTest asks an A/B check
 * whether OCR is on; if so, it loads a delay and a JPEG quality from the config center and
 * schedules a capture on the main thread. The capture takes one camera frame, either through a
 * one-shot preview callback on the scan view or through a bitmap from CameraManager, and passes it
 * to the OCR SDK. The SDK's callbacks either request another capture (retry) or deliver text to
 * the listener. The flags ocrAvailable, ocrEnabled, ocrDisabled and the field ocrMode gate whether
 * a run may start. release cancels pending work and drops the view, context and listener.
 */
package com.cytavel.scancode.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.hb.ride.ocr.HBRideOCRSdk;
import com.hb.ride.ocr.OcrCallbacks;
import com.hb.ride.ocr.OcrSdk;
import com.hb.ride.ocr.config.AbTestConfig;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.scancode.ScanCodeView;
import com.cytavel.scancode.camera.CameraManager;
import com.cytavel.scancode.camera.BitmapCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class OcrHelper {

    private String ocrResult;
    private Context context;

    private ScanCodeView scanView;
    public ScanCodeView.OcrListener scanListener;

    /**
     * Bound to the main looper, so the delayed capture and any retry run on the main thread.
     */
    private Handler mainHandler;
    private Runnable delayedCaptureTask;
    private OcrSdk ocrSdk;

    private Bitmap capturedBitmap;
    private long ocrDelayMillis = 0;
    private int compressQuality = 0;

    /**
     * Checked only when the fix switch is off; with it on, ocrMode decides instead.
     */
    public boolean ocrDisabled = false;
    /**
     * Cleared when a run is scheduled or started, and this class never sets it back to true, so at
     * most one capture is scheduled through runOcrAbTest.
     */
    public boolean ocrAvailable = true;
    private boolean ocrEnabled = false;
    public boolean fixSwitchEnabled;
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 3;
    public static int MODE_FOURTH = 4;
    public static int MODE_DEFAULT = 0;

    /**
     * Under the fix switch, the first and second modes block OCR, while the default, third and
     * fourth modes allow it.
     */
    public int ocrMode = MODE_DEFAULT;

    public OcrHelper() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.ocrSdk = HBRideOCRSdk.getInstance();
    }

    public void init(Context context, ScanCodeView scanView, ScanCodeView.OcrListener listener) {
        this.context = context;
        this.scanView = scanView;
        this.scanListener = listener;
        this.ocrMode = MODE_DEFAULT;
        // The switch is read once per init and decides which gate later checks use.
        fixSwitchEnabled = ImageUtils.isOcrFixSwitchOn();
    }

    private void loadOcrDelay() {
        String delayStr = ConfigCenterManager.requireInstance().getModuleConfig("Platform")
                .getString("enter_scan_ocr_wait_time", "2");
        long delaySeconds = ImageUtils.parseLongSafe(delayStr);
        // Seconds become milliseconds: "2" gives 2000 ms and "1.5" truncates to 1000 ms. Text that
        // is not a number gives 0, so the capture is posted without delay.
        this.ocrDelayMillis = delaySeconds * 1000;
        ScanEventTracker.reportOcrEvent("ocr延时时间: " + delayStr + " s");
    }

    private void loadCompressQuality() {
        String rateStr = ConfigCenterManager.requireInstance().getModuleConfig("Platform")
                .getString("compress_quality_key", "50");
        // Text that is not a number gives 0, which makes yuvToBitmap return null; that is then
        // reported as a compress failure.
        this.compressQuality = ImageUtils.parseIntSafe(rateStr);
        ScanEventTracker.reportOcrEvent("ocr图片压缩率: " + rateStr);
    }

    public void runOcrAbTest() {
        // Once a run has been scheduled, further calls return at once.
        if (!ocrAvailable) return;
        AbTestConfig.checkOcrEnable(new Function1() {
            @Override
            public Object invoke(Object o) {
                return handleAbTestResult((Boolean) o);
            }

            public Unit handleAbTestResult(Boolean enabled) {
                Log.d("ocrocr2", "scancode  ab实验命中: " + enabled);
                ScanEventTracker.reportOcrAbTest(enabled);
                if (enabled) {
                    loadOcrDelay();
                    loadCompressQuality();
                    // This has to be set before shouldStartOcr, which checks it.
                    ocrEnabled = true;

                    if (shouldStartOcr()) {
                        // Marking the helper busy before posting keeps a second result from
                        // scheduling another capture.
                        ocrAvailable = false;
                        if (ocrSdk != null) {
                            // Cancels any earlier SDK run before a new capture is scheduled.
                            ocrSdk.cancel();
                        }

                        delayedCaptureTask = new Runnable() {
                            @Override
                            public void run() {
                                captureScreenshot();
                            }
                        };
                        // release removes this task if it has not run yet.
                        mainHandler.postDelayed(delayedCaptureTask, ocrDelayMillis);
                    }
                } else {
                    ocrEnabled = false;
                }

                return Unit.INSTANCE;
            }
        });
    }

    private boolean shouldStartOcr() {
        if (fixSwitchEnabled) {
            // For example, with the fix switch on, mode 3 passes and modes 1 and 2 fail.
            return ocrEnabled && isModeAllowed() && ocrAvailable;
        } else {
            return ocrEnabled && !ocrDisabled && ocrAvailable;
        }
    }

    private void runOcrRecognition() {
        // Cleared before the mode check, so even a blocked attempt leaves the helper unavailable.
        ocrAvailable = false;

        if (fixSwitchEnabled && !isModeAllowed()) {
            return;
        }

        try {
            if (ocrSdk == null) {
                ocrSdk = HBRideOCRSdk.getInstance();
            }

            ScanEventTracker.reportOcrStart();

            if (context != null) {
                // The listener supplies enablement and layout to the SDK; without a listener,
                // isOcrEnabled answers false and the layout is null.
                ocrSdk.start(context, capturedBitmap, new OcrCallbacks.Callback() {
                    @Override
                    public void onOcrResult(String result, boolean isRetry) {
                        OcrHelper.this.onOcrResult(result, isRetry);
                    }

                    @Override
                    public void onOcrError(String error, int errorCode) {
                        // Errors are only tracked, with no retry and no call to the listener.
                        ScanEventTracker.reportOcrResult("error", error);
                    }

                    @Override
                    public boolean isOcrEnabled() {
                        if (scanListener != null) {
                            return scanListener.isOcrEnabled();
                        }
                        return false;
                    }

                    @Override
                    public RelativeLayout getOcrLayout() {
                        if (scanListener != null) {
                            return scanListener.getOcrLayout();
                        }
                        return null;
                    }

                    @Override
                    public void onOcrStart() {
                        if (scanListener != null) {
                            scanListener.onOcrStart();
                        }
                    }
                });
            } else {
                ScanEventTracker.reportOcrException("执行调用ocr sdk方法时，context is null");
            }

        } catch (Exception e) {
            e.printStackTrace();
            ScanEventTracker.reportOcrException("执行调用ocr sdk方法时，" + e.getMessage());
        }
    }

    private void onOcrResult(final String result, final boolean shouldRetry) {
        try {
            if (fixSwitchEnabled && !isModeAllowed()) {
                return;
            }

            if (shouldRetry) {
                ScanEventTracker.reportOcrResult("retry", result);

                // A retry reposts the same capture task to run at once. Removing it first keeps it
                // from being queued twice, and after release the task is null, so no retry
                // happens.
                if (delayedCaptureTask != null) {
                    mainHandler.removeCallbacks(delayedCaptureTask);
                    mainHandler.post(delayedCaptureTask);
                }
            } else {
                ScanEventTracker.reportOcrResult("success", result);

                if (scanView != null) {
                    // A final result detaches the preview callback, so no further frames are
                    // captured.
                    scanView.previewCallback = null;
                }

                // Empty text is still tracked as a success but is neither stored nor forwarded.
                if (!TextUtils.isEmpty(result)) {
                    this.ocrResult = result;

                    if (scanListener != null) {
                        scanListener.onOcrResult(result);
                        ScanEventTracker.reportOcrStop();
                    }
                }
            }

        } catch (Exception e) {
            ScanEventTracker.reportOcrException("onOcrResult>" + result + ">" + shouldRetry + ">" + e.getMessage());
        }
    }

    private void captureScreenshot() {
        Boolean isOpen = ConfigCenterManager.requireInstance().getModuleConfig("Platform")
                .getBoolean("is_open_scancode_ocr_take_photo_switch", Boolean.TRUE);
        // A null config value fails this check and takes the CameraManager bitmap path.
        if (Boolean.TRUE.equals(isOpen)) {
            if (scanView == null) return;
            // One-shot callback: each exit path, including errors, detaches it, so only one frame
            // is handled.
            scanView.previewCallback = new PreviewFrameCallback() {
                @Override
                public void onPreviewFrame(byte[] data, int width, int height) {
                    try {
                        if (data == null || data.length == 0) {
                            ScanEventTracker.reportPictureFail("截屏数据byte[] data 为空");
                            if (scanView != null) {
                                scanView.previewCallback = null;
                            }
                            return;
                        }

                        // Uses the frame's own size and the configured quality; a quality of 0 or
                        // below yields null here.
                        Bitmap bitmap = ImageUtils.yuvToBitmap(data, width, height, compressQuality);
                        if (bitmap == null) {
                            ScanEventTracker.reportPictureCompressFail();
                        } else {
                            capturedBitmap = bitmap;

                            if (capturedBitmap != null) {
                                runOcrRecognition();
                            } else {
                                ScanEventTracker.reportPictureFail("截屏数据bitmap 为空");
                            }
                        }

                        if (scanView != null) {
                            scanView.previewCallback = null;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        ScanEventTracker.reportPictureFail("截屏数据bitmap Exception");
                        if (scanView != null) {
                            scanView.previewCallback = null;
                        }
                    }
                }
            };
        } else {
            // Alternative capture: CameraManager delivers the bitmap to this callback, and a null
            // bitmap is tracked as a picture failure.
            CameraManager.getInstance().setBitmapCallback(new BitmapCallback() {
                @Override
                public void onBitmapCaptured(final Bitmap bitmap) {
                    capturedBitmap = bitmap;
                    if (capturedBitmap != null) {
                        runOcrRecognition();
                    } else {
                        ScanEventTracker.reportPictureFail("截屏数据bitmap 为空");
                    }
                }
            });
            // Grabs the next preview frame at the configured JPEG quality.
            CameraManager.getInstance().requestPreviewBitmap(this.compressQuality);
        }
    }

    public void release() {
        // Cancels a capture that is still waiting out its delay.
        if (delayedCaptureTask != null) {
            mainHandler.removeCallbacks(delayedCaptureTask);
            delayedCaptureTask = null;
        }

        if (ocrSdk != null) {
            ocrSdk.release();
        }

        // ocrDisabled is reset only when the fix switch is off, since only that gate reads it.
        if (!fixSwitchEnabled) {
            ocrDisabled = false;
        }

        ocrEnabled = false;

        if (scanView != null) {
            scanView.previewCallback = null;
            // With the view dropped, later captures return early and results no longer touch it.
            scanView = null;
        }

        this.context = null;
        this.scanListener = null;
    }


    public boolean isModeAllowed() {
        // The first and second modes block OCR; the default, third and fourth modes pass.
        return this.ocrMode != MODE_SECOND && this.ocrMode != MODE_FIRST;
    }

    public boolean isFixSwitchEnabled() {
        return this.fixSwitchEnabled;
    }


}
