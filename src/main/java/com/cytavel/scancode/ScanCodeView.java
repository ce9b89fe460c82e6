/*
 * Hosts a camera preview surface with a viewfinder overlay and drives barcode scanning on it.
 * startScanning either opens the camera at once or waits for surfaceCreated, which checks camera
 * permission (showing a dialog and a permission request when it is missing) before openCamera
 * builds the ScanCodeHandler. Decoded results come back through handleDecodeResult or
 * handleMultiDecodeResult, which play feedback, mark results on the ViewfinderView, notify the
 * scan, speed and tracker listeners and move the OCR helper between modes. stopScanning quits the
 * decode handler and closes the camera on a background thread, and release frees the thread, light
 * sensor and OCR resources. The shared fields hasSurface, permissionPending and decodeHandler
 * decide which path the next startScanning takes.
 */
package com.cytavel.scancode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.CustomUbtEvent;
import com.cytavel.scancode.camera.CameraManager;
import com.cytavel.scancode.decode.ScanCodeHandler;
import com.cytavel.scancode.entity.ScanResult;
import com.cytavel.scancode.helper.ScanResultConverter;
import com.cytavel.scancode.ocr.OcrHelper;
import com.cytavel.scancode.ocr.PreviewFrameCallback;
import com.cytavel.scancode.ocr.ScanEventTracker;
import com.cytavel.scancode.view.ViewfinderView;
import com.yanzhenjie.permission.checker.StandardChecker;
import com.yanzhenjie.platform.PermissionBuilder;
import com.yanzhenjie.platform.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Inflates R.layout.view_scancode into itself and registers as the SurfaceHolder.Callback of its
 * preview surface, so surface lifetime events arrive directly in this class.
 */
public class ScanCodeView extends FrameLayout implements SurfaceHolder.Callback {

    public static final int DEFAULT_RESULT_SIZE = 36;
    /**
     * Passed as both the width and the height of every result marker drawn by showScanResults.
     */
    public static final int RESULT_POINT_SIZE = DEFAULT_RESULT_SIZE;
    private static final String TAG = "ScanCode";
    /**
     * When the beep is on, play it and vibrate the device for this many milliseconds
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * The volume on which the beep for scanning is played. 0.0 is silent, 1.0 is the loudest.
     */
    private static final float BEEP_VOLUME = 0.10f;

    private int beepResId = R.raw.beep;
    /**
     * True between surfaceCreated and surfaceDestroyed; startScanning uses it to open the camera
     * at once instead of waiting for a new surface.
     */
    private boolean hasSurface;
    /**
     * Reset to null with characterSet on every startScanning and handed to a newly built
     * ScanCodeHandler in openCamera.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private ViewfinderView viewfinderView;
    /**
     * Set only while the camera is open for decoding: openCamera creates it, and stopScanning and
     * release quit it and set it to null. The overridden getHandler returns it, so messages built
     * with getHandler() go to this handler.
     */
    private ScanCodeHandler decodeHandler;
    private MediaPlayer mediaPlayer;
    /**
     * Together with mediaPlayer, decides whether playFeedback beeps; startScanning forces it back
     * to true unless the ringer is not in normal mode.
     */
    private boolean playBeep;
    private boolean vibrate;
    private ScanCodeListener scanCodeListener;
    private ToggleLightListener toggleLightListener;
    //是否打开闪光灯
    private boolean torchOn = false;
    //自动打开阈值
    private int lightThreshold = 10;
    //手电筒自动打开的控制开关
    private boolean autoLight;
    private String labelText;
    /**
     * Set when the user accepts the permission dialog; the next startScanning only clears it and
     * leaves opening the camera to the permission callback.
     */
    private boolean permissionPending = false;
    private CameraPermissionListener cameraPermissionListener;
    private AlertDialog permissionDialog;
    private StandardChecker permissionChecker = new StandardChecker();
    /**
     * Bound to scanThread's looper in the constructor; used to close the camera off the main
     * thread.
     */
    private final Handler scanHandler;
    private final HandlerThread scanThread = new HandlerThread("scanCodeThread");
    /**
     * Starts true. startScanning flips it to false and stopScanning back to true, and the camera
     * close posted by stopScanning runs only if it is still true, so a start that arrives between
     * a stop and its queued close keeps the camera open.
     */
    private final AtomicBoolean active = new AtomicBoolean(true);
    private boolean fixedViewfinder = false;
    private boolean abOptEnabled = false;
    //closeDriver 异常捕获的开关
    private boolean abOptCloseDriver = false;
    /**
     * When true, playFeedback skips both the beep and the vibration, whatever playBeep and vibrate
     * say.
     */
    private boolean disableSoundAndVibration = false;
    private PreviewReadyListener previewReadyListener;
    private int scanViewType = 0;
    private int scanResultType = 0;
    private ScanTracker tracker;
    private SurfaceView surfaceView;
    private PermissionBuilder permissionRequester = null;
    /**
     * When false, focus changes schedule no restart and openCamera returns without opening the
     * camera.
     */
    private boolean rescanWhenHasFocus = true;
    private ScanSpeedListener speedListener;
    /**
     * Turns the torch on when ambient light is at or below lightThreshold, e.g. threshold 10 and a
     * reading of 8 calls setTorch(true). torchTriggered is set only once torchOn has really become
     * true, so a reading taken before the camera is open retries on the next event; once set, this
     * listener never turns the torch on again.
     */
    private SensorEventListener lightSensorListener = new SensorEventListener() {
        private boolean torchTriggered = false;
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // For a light sensor, values[0] is the ambient illumination in lux.
                float lux = event.values[0];
                if (!torchTriggered) {
                    if (lux <= lightThreshold) {
                        // adjust Torch
                        setTorch(true);
                        if (torchOn) {
                            torchTriggered = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Sensor or camera failures are reported as a scan_exception event and logged; the
                // listener stays registered.
                HiUbtManager.getInstance().trackEvent(new CustomUbtEvent("onSensorChanged()" + e.getMessage(), "scan_exception"));
                Log.i(TAG, "auto light error ==> ", e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private SensorManager sensorManager;
    private OcrHelper ocrController;
    public interface CameraPermissionListener {

        void onPermissionDenied();

        void onPermissionGranted();
    }

    public interface ScanSpeedListener {

        /**
         * 0 表示扫码成功，-1 表示扫码失败
         *
         * @param result
         * @param time
         */
        void onScanSpeed(int result, long time);

        void onScanSpeedWithText(int result, String text, long time);

    }

    public interface ToggleLightListener {
        void onTorchToggled(boolean isOpen);
    }

    public interface PreviewReadyListener {
        void onPreviewReady();
    }
    public interface ScanCodeListener {

        int RESULT_FAILED = -1;
        int RESULT_SUCCESS = 0;

        void onScanResult(int resultCode, String resultMsg);

        void onMultiScanResult(int resultCode, List<String> resultList);
    }

    public interface OcrListener {
        boolean isOcrEnabled();
        RelativeLayout getOcrLayout();
        void onOcrStart();
        void onOcrResult(String ocrText);
    }

    public ScanCodeView(Context context) {
        this(context, null);
    }

    public ScanCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readAttributes runs first, so the layout, camera manager and OCR helper exist before any
     * setter is called; the started thread then backs scanHandler until release quits it.
     */
    public ScanCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        scanThread.start();
        scanHandler = new Handler(scanThread.getLooper());
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // With attrs null, as when built from code, auto light stays off and no label is set.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ScanCodeView);
            autoLight = typedArray.getBoolean(R.styleable.ScanCodeView_auto_light, false);
            labelText = typedArray.getString(R.styleable.ScanCodeView_tip_text);
            typedArray.recycle();
        }
        //加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.view_scancode, this);
        // Initialised here, before setScanResultType, openCamera or setTorch call
        // CameraManager.getInstance().
        CameraManager.init(getContext());
        viewfinderView = findViewById(R.id.viewfinder_content);
        hasSurface = false;
        // With auto_light true in XML this registers the light sensor immediately.
        setAutoLight(autoLight);
        if (!TextUtils.isEmpty(labelText)) {
            setLabelText(labelText);
        }
        if (tracker != null) {
            tracker.markInitView();
        }
        //初始化Ocr扫描的功能所需要的内容
        initOcrController();
    }

    public int getScanViewType() {
        return scanViewType;
    }
    /**
     * 设置扫码功能的View类型，全屏扫描或正常的扫描框
     *
     * @param scanViewType
     */
    public void setScanViewType(int scanViewType) {
        // Type 1 switches the viewfinder to full screen and pins it as fixed; any other value
        // turns full screen off but leaves fixedViewfinder as it was.
        this.scanViewType = scanViewType;
        if (scanViewType == 1) {
            setFixedViewfinder(true);
        }
        viewfinderView.setFullScreen(scanViewType == 1);
    }

    public int getScanResultType() {
        return scanResultType;
    }
    public PreviewFrameCallback previewCallback;
    /**
     * Forwards a raw preview frame and its size to previewCallback when one is assigned; otherwise
     * the frame is dropped.
     */
    public void onPreviewFrame(byte[] data, int width, int height) {
        if (previewCallback != null) {
            previewCallback.onPreviewFrame(data, width, height);
        }
    }
    /**
     * 设置扫码结果的处理类型，界面上显示文字或点选择
     *
     * @param scanResultType
     */
    public void setScanResultType(int scanResultType) {
        // Type 2 sets an 800 ms autofocus delay; openCamera also enables autofocus on the decode
        // handler only for type 2.
        this.scanResultType = scanResultType;
        if (this.scanResultType == 2) {

             CameraManager.getInstance().setAutoFocusDelay(800L);
        }
    }
    public void setAbOpt(Boolean abOpt) {
        this.abOptEnabled = abOpt;
    }

    public void setAbOptCloseDriver(Boolean abOptCloseDriver) {
        this.abOptCloseDriver = abOptCloseDriver;
    }

    public void setFixedViewfinder(boolean fixView) {
        this.fixedViewfinder = fixView;
    }

    public boolean isFixedViewfinder() {
        return fixedViewfinder;
    }

    public void setLabelText(String labelText) {
        // A null label is shown as an empty string. The second argument is true for any result
        // type other than 0, and setScanResultType does not redraw the label, so the type should
        // be set first.
        if (labelText == null) {
            labelText = "";
        }
        this.labelText = labelText;
        viewfinderView.showLabel(this.labelText, scanResultType != 0);
    }

    public void setOnScanCodeListener(ScanCodeListener listener) {
        this.scanCodeListener = listener;
    }

    public void setOnToggleLightListener(ToggleLightListener listener) {
        this.toggleLightListener = listener;
    }
     //------------------OCR相关扫描逻辑------------------//
    private OcrListener ocrListener;
    public void setOcrScanCodeListener(OcrListener listener){
        // The OCR helper is created in the constructor with a null listener, so this setter is how
        // it later receives one.
        ocrListener = listener;
        if(ocrController != null){
            ocrController.scanListener = listener;
        }
    }
    private void initOcrController(){
        if(ocrController == null){
            ocrController = new OcrHelper();
            ocrController.init(getContext(), this, ocrListener);
        }
    }

    /**
     * Moves the OCR helper to MODE_FOURTH and stops preview frames from reaching the decoder;
     * handleDecodeResult checks this mode to divert successful results to ScanEventTracker.
     */
    public void suspendScanning() {
        //关闭requestPreviewFrame请求
        if(ocrController != null){
            ocrController.ocrMode = OcrHelper.MODE_FOURTH;
        }
        pauseDecoding();
    }
    //------------------OCR相关扫描逻辑------------------//
    public void setAutoLight(boolean isAuto) {
        this.autoLight = isAuto;
        // Turning auto light off only unregisters the sensor; a torch already on stays on.
        if (isAuto) {
            registerLightSensor();
        } else {
            if (sensorManager != null) {
                sensorManager.unregisterListener(lightSensorListener);
            }
        }
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setSoundOn(boolean playBeep) {
        AudioManager audioService = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Silent or vibrate ringer mode forces the beep off. startScanning re-evaluates playBeep
        // on its own, so this setting lasts only until the next startScanning.
        if (audioService != null && audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            this.playBeep = false;
        } else {
            this.playBeep = playBeep;
        }
    }
    public void setDisableSoundAndVibration(boolean disableSoundAndVibration) {
        this.disableSoundAndVibration = disableSoundAndVibration;
    }
    public void setTracker(ScanTracker tracker) {
        this.tracker = tracker;
    }

    public ScanTracker getTracker() {
        return tracker;
    }

    public void setSoundResId(int resId){
        beepResId = resId;
    }

    /**
     * Returns the configured id only when the raw resource opens and reports available bytes,
     * otherwise 0; playBeep then fails on id 0 and drops the player.
     */
    private int getBeepResId(){
        try {
            if (isRawResourceValid(beepResId)){
                getResources().openRawResource(beepResId);
                return  beepResId;
            }
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    private boolean isRawResourceValid(int resId) {
        // Id 0 is never a valid resource; the stream is closed by try-with-resources and any
        // failure counts as invalid.
        if (resId == 0) return false;
        try (InputStream inputStream = getResources().openRawResource(resId)) {
            return inputStream.available() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private void registerLightSensor() {
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // Delivers readings at the normal rate to lightSensorListener until setAutoLight(false) or
        // release unregisters it.
        sensorManager.registerListener(lightSensorListener, s, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void setLightValue(int lightValue) {
        // Compared directly against the sensor's lux reading with <=.
        this.lightThreshold = lightValue;
    }

    public void setEnableRescanWhenHasFocus(boolean rescanWhenHasFocus) {
        this.rescanWhenHasFocus = rescanWhenHasFocus;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Covariant override of View.getHandler, so Message.obtain(getHandler(), ...) in
     * restartPreview targets the decode handler; returns null whenever the camera is not open.
     */
    @Override
    public ScanCodeHandler getHandler() {
        return decodeHandler;
    }

    /**
     * Callers pass extras as alternating label and value strings, e.g. "hasSurface", "true";
     * nothing is recorded without a tracker.
     */
    private void trackEvent(String event, String... extras) {
        if (tracker != null) {
            tracker.appendProcessPath(event, extras);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching releases only the permission requester; camera, thread and sensor are handled
        // by stopScanning and release.
        if (permissionRequester != null) {
            permissionRequester.release();
        }
    }

    /**
     * 开启扫码功能
     */
    public void startScanning() {
        active.compareAndSet(true, false);
        //移除摄像头初始化在子线程的回调更新
        scanHandler.removeCallbacksAndMessages(null);
        surfaceView = findViewById(R.id.scanner_view);
        trackEvent(ScanTracker.resumeEvent,
                "surfaceView=null", String.valueOf(surfaceView == null),
                "handler=null", String.valueOf(decodeHandler == null),
                "hasSurface", String.valueOf(hasSurface),
                "requestPermission", String.valueOf(permissionPending));
        // Without the scanner_view surface nothing else is set up, including audio and OCR mode.
        if (surfaceView == null) {
            return;
        }
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The permission flow started in surfaceCreated owns opening the camera, so a start made
        // during or after the request only clears the flag.
        if (permissionPending) {
            trackEvent(ScanTracker.permissionEvent);
            permissionPending = false;
        } else if (decodeHandler == null && hasSurface) {
            openCamera(surfaceHolder);
        } else {
            //第一次正常从surfaceCreated进入
            trackEvent(ScanTracker.noSurfaceEvent);
            // Otherwise the camera opens from surfaceCreated; SURFACE_TYPE_PUSH_BUFFERS is
            // required by old platform versions for camera preview and ignored by newer ones.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        // Beep and vibration are switched back on every time, overriding earlier setSoundOn and
        // setVibrate calls; the beep stays off when the ringer is silent or on vibrate.
        playBeep = true;
        AudioManager audioService = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioService != null && audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Prepares the MediaPlayer only once; later calls return early while a player exists.
        playBeep();
        vibrate = true;
        //开启OCR扫描监听
        if(ocrController != null){
            ocrController.ocrMode = OcrHelper.MODE_THIRD;
        }
    }

    /**
     * 关闭扫码，保持surface状态不变，相机状态置为non
     */
    public void stopScanning() {
        trackEvent(ScanTracker.pauseEvent, "handler!=null", String.valueOf(decodeHandler != null));
        active.compareAndSet(false, true);
        if (decodeHandler != null) {
            // Quitting synchronously before dropping the reference stops further decode results
            // from arriving after the stop.
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }
        // Closing the camera on scanThread keeps the main thread from blocking; active is checked
        // when the task runs, not when it is posted.
        scanHandler.post(new Runnable() {
            @Override
            public void run() {
                if (active.get()) {
                    trackEvent(ScanTracker.cameraCloseEvent);
                    closeDriver();
                }
            }

            private void closeDriver() {
                // With abOptCloseDriver on, close failures are caught and reported; otherwise an
                // exception is thrown on scanThread.
                if (abOptCloseDriver) {
                    try {
                        CameraManager.getInstance().closeDriver();
                    } catch (Exception e) {
                        HiUbtManager.getInstance().trackEvent(new CustomUbtEvent("closeDriver error" + e.getMessage(), "scan_exception"));
                        e.printStackTrace();
                    }
                } else {
                    CameraManager.getInstance().closeDriver();
                }
            }
        });
        // Only clears torchOn and notifies the listener; the camera's flash mode is not touched
        // here.
        resetTorchState();

        if(ocrController != null){
            ocrController.ocrMode = OcrHelper.MODE_SECOND;
        }
    }

    private void resetTorchState() {
        torchOn = false;
        if (toggleLightListener != null) {
            toggleLightListener.onTorchToggled(false);
        }
    }

    /**
     * 释放掉scan所占用的资源
     * Camera，Handler，传感器
     */
    public void release() {
        // The torch is switched off first while the camera may still be open; setTorch returns
        // quietly when there is no camera.
        setTorch(false);
        if (sensorManager != null) {
            sensorManager.unregisterListener(lightSensorListener);
        }
        // quitSafely, available from API 18, still runs messages already due, such as a queued
        // camera close, before the looper exits; quit drops all pending messages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            scanThread.quitSafely();
        } else {
            scanThread.quit();
        }
        // The camera is closed here only when a decode handler exists; when it is null, closing is
        // left to the close posted by stopScanning.
        if (decodeHandler != null) {
            decodeHandler.removeCallbacks(restartPreviewRunnable);
            decodeHandler.quitSynchronously();
            decodeHandler = null;
            CameraManager.getInstance().closeDriver();
        }
        viewfinderView.stopAnimations();
        //扫码结束，释放OCRSDK的资源
        if(ocrController != null){
            ocrController.release();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reads hasWindowFocus() instead of the parameter; each time the window gains focus a
        // restart is scheduled.
        if (rescanWhenHasFocus && hasWindowFocus()) {
            scheduleRestart();
        }
    }

    /**
     * Runs after scheduleRestart's delay and checks focus again, since it may have been lost in
     * the meantime; it stops the preview and then asks the decode handler to restart it.
     */
    private Runnable restartPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "restartPreview 111");
            trackEvent(ScanTracker.cameraPreviewEvent, "widowFocus", String.valueOf(hasWindowFocus()));
            if (hasWindowFocus()) {
                CameraManager.getInstance().stopPreview();
                restartPreview();
                Log.i(TAG, "restartPreview 222");
            }
        }
    };

    /**
     * 重新扫码
     */
    public void restartScan() {
        Log.i(TAG, "scan code restart scan!!!");
        trackEvent(ScanTracker.restartScanEvent);
        scheduleRestart();
    }

    private void scheduleRestart() {
        if (decodeHandler != null) {
            // Removing any earlier copy from the decode handler keeps repeated requests from
            // piling up there.
            decodeHandler.removeCallbacks(restartPreviewRunnable);//新的任务开始（或取消），先移除之前的任务
        }
        // Type 0 waits 3000 ms before restarting; every other type posts with 0 ms, which still
        // runs after the current message.
        long delay = scanResultType == 0 ? 3000L : 0L;
        postDelayed(restartPreviewRunnable, delay);
    }

    private void pauseDecoding() {
        trackEvent(ScanTracker.cameraStopPreviewEvent);
        // Cancels the preview callback so no further frames reach the decoder while results are on
        // screen.
        CameraManager.getInstance().cancelPreviewCallback();
    }

    public void restartPreview() {
        if (decodeHandler != null) {
            decodeHandler.removeCallbacks(restartPreviewRunnable);
        }
        if (getHandler() != null) {
            // The decode handler receives a message whose what is R.id.restart_preview; without an
            // open camera nothing is sent.
            Message message = Message.obtain(getHandler(), R.id.restart_preview);
            message.sendToTarget();
        }
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        if (!rescanWhenHasFocus){
            return;
        }
        boolean hasPermission = permissionChecker.hasPermission(getContext(), Manifest.permission.CAMERA);
        trackEvent(ScanTracker.initCameraEvent, "handler!=null", String.valueOf(decodeHandler != null), "hasPermission", String.valueOf(hasPermission));
        // An existing decode handler without camera permission stops the open here.
        if (decodeHandler != null && !permissionChecker.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            return;
        }
        try {
            // A failed open is reported and returns before a decode handler exists, so nothing
            // decodes until the next startScanning or surfaceCreated opens the camera.
            CameraManager.getInstance().openDriver(surfaceHolder);
            if (ocrController != null) {
               ocrController.runOcrAbTest();
            }
        } catch (IOException e) {
            HiUbtManager.getInstance().trackEvent(new CustomUbtEvent("open Driver error" + e.getMessage(), "scan_exception"));
            Log.e(TAG, "open Driver error", e);
            return;
        } catch (RuntimeException e) {
            HiUbtManager.getInstance().trackEvent(new CustomUbtEvent("init camera error: " + e.getMessage(), "scan_exception"));
            Log.e(TAG, "init camera error!", e);
            return;
        }
        trackEvent(ScanTracker.openDriverSuccessEvent);
        // An existing handler is reused; a new one captures decodeFormats and characterSet as they
        // are at this moment.
        if (decodeHandler == null) {
            decodeHandler = new ScanCodeHandler(this, decodeFormats, characterSet);
            decodeHandler.setAutoFocusEnabled(scanResultType == 2);
        }
        resizeSurfaceView();
    }

    private void resizeSurfaceView(){
        if (surfaceView != null) {
            // The surface is sized to the camera's best preview size in pixels, e.g. 1920 by 1080,
            // so surface pixels match the frames; it is left as laid out when the size is unknown.
            Point p = CameraManager.getInstance().getBestPreviewSize();
            if (p!=null){
                FrameLayout.LayoutParams layoutParams = new LayoutParams(p.x, p.y);
                surfaceView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 初始化扫码成功提示音的播放器
     */
    private void playBeep() {
        // Nothing to do when the beep is off or a player is already prepared.
        if (!playBeep || mediaPlayer != null) {
            return;
        }
        // While the activity is in front, hardware volume keys adjust the music stream the beep
        // plays on.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(completionListener);
        try {
            AssetFileDescriptor file = getResources().openRawResourceFd(getBeepResId());
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            // The descriptor may be closed as soon as setDataSource returns; the player keeps its
            // own reference.
            file.close();
            // Plays at 0.10 of full volume on both channels.
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
        } catch (Exception e) {
            // Any failure, including id 0 from getBeepResId, releases and clears the player, so
            // playFeedback plays no sound.
            if (mediaPlayer != null){
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding lets the next start play the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    public void handleDecodeResult(Result result, long time) {
        // Feedback plays before the result is checked, so empty or failed results still beep and
        // vibrate.
        playFeedback();
        String resultString = result.getText();
        boolean hasResult = false;
        int resultCode = 0;
        // Type 0 counts any non-empty text as success; type 1 converts the result against the
        // preview size and marks it on screen; for any other type hasResult stays false, so
        // listeners receive the failure code together with the raw text.
        if (scanResultType == 0) {
            hasResult = !TextUtils.isEmpty(resultString);
        } else if (scanResultType == 1) {
            ScanResult scanResult = null;
            // abOptEnabled selects the toScanResultSafe conversion instead of toScanResult.
            if (abOptEnabled) {
                scanResult = ScanResultConverter.toScanResultSafe(result, CameraManager.getInstance().getBestPreviewSize());
            } else {
                scanResult = ScanResultConverter.toScanResult(result, CameraManager.getInstance().getBestPreviewSize());
            }
            hasResult = scanResult != null;
            if (hasResult) {
                // Frames stop reaching the decoder while the marker is shown; restartScan or
                // regaining window focus resumes.
                pauseDecoding();
                showScanResults(Collections.singletonList(scanResult));
            }
        }

        // In MODE_FOURTH with the fix switch on, a successful result is only reported to
        // ScanEventTracker; the tracker, speed and scan listeners are not called.
        if(hasResult && ocrController != null && ocrController.ocrMode == OcrHelper.MODE_FOURTH && ocrController.isFixSwitchEnabled()){
            ScanEventTracker.reportExposeOcrAutoScanAll(resultString);
            return;
        }

        if(tracker != null){
            tracker.markParseEnd(time);
        }
        if (speedListener != null){
            // Sends 0 for success and -1 for failure, along with the text and the decode time.
            speedListener.onScanSpeedWithText(hasResult ? 0 : -1, resultString, time);
            // With the fix switch on, OCR returns to MODE_FIRST, otherwise it is disabled and
            // released; the same block follows the scan listener, so with both listeners set it
            // runs twice.
            if(ocrController != null && ocrController.isFixSwitchEnabled()){
                ocrController.ocrMode = OcrHelper.MODE_FIRST;
            }else{
                resetOcrController();
            }
        }
        if (scanCodeListener != null) {
            resultCode = hasResult ? ScanCodeListener.RESULT_SUCCESS : ScanCodeListener.RESULT_FAILED;
            scanCodeListener.onScanResult(resultCode, resultString);
            if (tracker != null) {
                tracker.markScanEnd();
            }
            if(ocrController != null && ocrController.isFixSwitchEnabled()){
                ocrController.ocrMode = OcrHelper.MODE_FIRST;
            }else{
                resetOcrController();
            }
        }
    }

    private void resetOcrController() {
        if (ocrController != null) {
            // The disabled flag is set before release.
            ocrController.ocrDisabled = true;
            ocrController.release();
        }
    }

    public void drawResultBitmap(String text, Bitmap bmp){
        if(viewfinderView != null){
            viewfinderView.setLaserImage(text, bmp);
        }
    }
    /**
     * Stops at the first result that cannot be converted: e.g. with three results where the second
     * fails, the listener gets a list holding only the first text and code -1, and no markers are
     * drawn. An empty array counts as success with an empty list.
     */
    public void handleMultiDecodeResult(Result[] results, long time) {
        playFeedback();
        List<ScanResult> scanResults = new ArrayList<>();
        List<String> resultList = new ArrayList<>();
        boolean hasResult = true;
        int resultCode = 0;
        for (Result result : results) {
            ScanResult scanResult = ScanResultConverter.toScanResult(result, CameraManager.getInstance().getBestPreviewSize());
            if (scanResult == null) {
                hasResult = false;
                break;
            }
            scanResults.add(scanResult);
            resultList.add(scanResult.getText());
        }
        //扫码速度监听回调
        if (speedListener != null){
            // Unlike the single-result path, the speed listener gets no text here.
            speedListener.onScanSpeed(hasResult?0:-1, time);
        }
        if (scanCodeListener != null) {
            resultCode = hasResult ? ScanCodeListener.RESULT_SUCCESS : ScanCodeListener.RESULT_FAILED;
            scanCodeListener.onMultiScanResult(resultCode, resultList);
        }
        // Only after full success, and after the listeners have run, are frames paused and markers
        // drawn.
        if (hasResult) {
            pauseDecoding();
            showScanResults(scanResults);
        }
    }

    public boolean isOcrScanning(){
        // Returns false unless the OCR helper exists and its fix switch is on; otherwise the
        // helper decides from its current mode.
        if(ocrController != null && ocrController.isFixSwitchEnabled()){
            return ocrController.isModeAllowed();
        }
        return false;
    }
    /**
     * play scan result feedback
     */
    private void playFeedback() {
        if (disableSoundAndVibration) {
            return;
        }
        // The beep needs both the flag and a prepared player.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getContext().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private void showScanResults(List<ScanResult> results) {
        Bitmap resultBitmap;
        // More than one result draws the arrow image, otherwise the dot, e.g. two results give
        // arrows and one or zero results a dot.
        if (results.size() > 1) {
            resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_success_arrow);
        } else {
            resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_success_dot);
        }
        viewfinderView.setResultPicture(resultBitmap, RESULT_POINT_SIZE, RESULT_POINT_SIZE, results);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
        }
        boolean hasPermission = permissionChecker.hasPermission(getContext(), Manifest.permission.CAMERA);
        trackEvent(ScanTracker.surfaceCreatedEvent, "permission", String.valueOf(hasPermission));

        if (!hasPermission) {
            // Dismissing an existing dialog keeps repeated surface creation from stacking dialogs.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            View dialogRootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view_scan_code, null);
            permissionDialog = new AlertDialog.Builder(getContext()).create();
            permissionDialog.setCanceledOnTouchOutside(false);
            // Back and outside touches cannot close the dialog, so the user must choose a button.
            permissionDialog.setCancelable(false);
            permissionDialog.show();
            Window window = permissionDialog.getWindow();
            if (window != null) {
                // The content view is set after show(), because an AlertDialog installs its own
                // layout when first created and would replace content set earlier.
                window.setContentView(dialogRootView);
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    params.dimAmount = 0.5f;
                    params.horizontalMargin = 0;
                    Display display = window.getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    // The dialog is 152 pixels narrower than the display, e.g. 928 pixels on a
                    // 1080-pixel-wide screen.
                    params.width = point.x - 152;
                    window.setAttributes(params);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets views in the dialog bring up the soft
                    // keyboard.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    // With no window background, only the inflated layout draws.
                    window.setBackgroundDrawable(null);
                }
            }
            Button cancelView = dialogRootView.findViewById(R.id.cancelView);
            // setStateListAnimator exists from API 21; null removes the button's default press
            // elevation animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cancelView.setStateListAnimator(null);
            }
            cancelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only dismisses and reports denial; the camera stays closed.
                    permissionDialog.dismiss();
                    if (cameraPermissionListener != null) {
                        cameraPermissionListener.onPermissionDenied();
                    }
                }
            });
            Button okView = dialogRootView.findViewById(R.id.okView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                okView.setStateListAnimator(null);
            }
            okView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    // Set before the request, so a startScanning made while the request is in
                    // flight only clears the flag instead of opening the camera or re-registering
                    // the callback.
                    permissionPending = true;
                    if (permissionRequester == null) {
                        permissionRequester = PermissionBuilder.newBuilder();
                    }
                    permissionRequester.requestCamera(getContext(), new ResultCallback() {
                        @Override
                        public void onGranted(List<String> permissions) {
                            super.onGranted(permissions);
                            trackEvent(ScanTracker.permissionAllowedEvent);
                            // Opens the camera on the holder captured by this surfaceCreated call.
                            openCamera(holder);
                            if (cameraPermissionListener != null) {
                                cameraPermissionListener.onPermissionGranted();
                            }
                        }

                        @Override
                        public void onResultAll(boolean result, List<String> successed, List<String> failed) {
                            super.onResultAll(result, successed, failed);
                            trackEvent(ScanTracker.permissionDeniedEvent);
                            if (cameraPermissionListener != null) {
                                cameraPermissionListener.onPermissionDenied();
                            }
                        }
                    });
                }
            });
        } else {
            // With permission already granted, the listener is told first and the camera is opened
            // afterwards.
            if (cameraPermissionListener != null) {
                cameraPermissionListener.onPermissionGranted();
            }
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        trackEvent(ScanTracker.surfaceDestroyEvent);
        // The next startScanning waits for surfaceCreated instead of opening the camera directly.
        hasSurface = false;
    }

    /**
     * 查询闪光灯的状态
     *
     * @return 是否开启闪光灯
     */
    public boolean isTorchOn() {
        return torchOn;
    }

    /**
     * Toggles the device running state for the lightDevice
     */
    public void toggleTorch() {
        setTorch(!torchOn);
    }

    /**
     * 设置闪光灯的状态，打开或者关闭
     *
     * @param toggle 开启或关闭闪光灯的开关
     */
    public void setTorch(boolean toggle) {
        try {
            Camera camera = CameraManager.getInstance().getCamera();
            // Without an open camera the method returns silently, leaving torchOn and the listener
            // untouched, so toggling before the camera opens has no effect.
            if (camera == null) {
                return;
            }
            if (toggle) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                // Preview is started again after the torch mode is applied.
                camera.startPreview();

                trackEvent(ScanTracker.cameraPreviewEvent, "lightOn");
                if (toggleLightListener != null) {
                    toggleLightListener.onTorchToggled(true);
                }
            } else {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                trackEvent(ScanTracker.cameraSetParamEvent, "lightOff");
                if (toggleLightListener != null) {
                    toggleLightListener.onTorchToggled(false);
                }
            }
            // Updated only after the parameters were applied; an exception leaves the previous
            // state.
            torchOn = toggle;
        } catch (Exception e) {
            HiUbtManager.getInstance().trackEvent(new CustomUbtEvent("camera toggle light error:" + e.getMessage(), "scan_exception"));
            Log.e(TAG, "camera toggle light error", e);
        }
    }

    public void setCameraPermissionListener(CameraPermissionListener listener) {
        this.cameraPermissionListener = listener;
    }

    public void setSpeedListener(ScanSpeedListener speedListener) {
        this.speedListener = speedListener;
    }

    public void setOnPreviewReadyListener(PreviewReadyListener listener) {
        this.previewReadyListener = listener;
    }

    public void setResultClickListener(ViewfinderView.ResultClickListener listener) {
        viewfinderView.setResultClickListener(listener);
    }

    public final void notifyPreviewReady() {
        // Called from outside this class; without a listener it does nothing.
        if (previewReadyListener != null) {
            previewReadyListener.onPreviewReady();
        }
    }

    /**
     * Converts dp to pixels using the display density and truncates, e.g. 10 dp at density 2.75
     * gives 27 pixels.
     */
    private int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
