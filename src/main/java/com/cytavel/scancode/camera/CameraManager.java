/*
 * Process-wide singleton that owns the single Camera used for scanning. The camera field is
 * guarded by lock in openDriver, closeDriver and getCamera. The expected order is init,
 * openDriver, startPreview, then requestPreviewFrame or requestAutoFocus, each of which arms a
 * handler for one callback; stopPreview detaches them and closeDriver releases the camera. The
 * framing rect is computed lazily from the screen size and mapped into preview coordinates so
 * buildLuminanceSource can crop frames to it. requestPreviewBitmap captures a single frame as a
 * Bitmap for bitmapCallback.
 */
package com.cytavel.scancode.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.scancode.ocr.ImageUtils;
import com.cytavel.scancode.ocr.ScanEventTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫码模块调用相机管理类
 */

public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private static final int minFrameWidth = 240;

    private static final int maxFrameWidth = 480;

    private static final int minFrameHeight = 240;

    private static final int maxFrameHeight = 360;

    /**
     * SDK level parsed from the legacy string field; 10000 is kept if the string is not numeric.
     */
    static final int sdkVersion;

    static {
        int sdkInt = 10000;
        try {
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            // 解析失败时保留默认值
        }
        sdkVersion = sdkInt;
    }

    /**
     * Created by init; getInstance returns null before init, and later init calls keep the first
     * context.
     */
    private static CameraManager instance;

    private final Context context;

    private final CameraConfigManager configManager;

    /**
     * Set once, so initFromCamera runs only on the first open, while the parameters are applied
     * again on every open.
     */
    private boolean configInitialized;
    private Camera camera;
    private Rect framingRect;
    private Rect framingRectInPreview;

    private boolean previewing;

    private final boolean oneShotPreview;

    private final PreviewFrameHandler previewFrameHandler;

    private final AutoFocusHandler autoFocusHandler;

    private BitmapCallback bitmapCallback;

    private final Object lock = new Object();

    /**
     * Read from the config center on every openDriver; when true, getBestPreviewSize returns the
     * screen size unchanged.
     */
    private boolean flipFix = false;

    private CameraManager(Context context) {
        this.context = context;
        this.configManager = new CameraConfigManager(context);

        // True above SDK 3; decides whether frames are requested with one-shot or repeating
        // preview callbacks.
        oneShotPreview= Integer.parseInt(Build.VERSION.SDK) > 3;
        previewFrameHandler = new PreviewFrameHandler(configManager, oneShotPreview);
        autoFocusHandler = new AutoFocusHandler();
    }

    /**
     * 静态方法：初始化扫码模块中相机管理器
     *
     * @param context 上下文对象
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
    }

    /**
     * get camera
     *
     * @return Camera
     */
    public Camera getCamera() {
        synchronized (lock) {
            return camera;
        }
    }

    /**
     * 静态方法：获取扫码模块中相机管理器实例
     *
     * @return instance
     */
    public static CameraManager getInstance() {
        return instance;
    }

    /**
     * 设置自动聚焦的延迟时间
     *
     * @param delay 延迟时间
     */
    public void setAutoFocusDelay(long delay) {
        autoFocusHandler.setDelay(delay);
    }


    /**
     * 打开相机
     *
     * @param holder Callback object for SurfaceView
     * @throws IOException
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // The switch is read before taking the lock, so a reopen picks up config changes.
        readFlipSwitch();
        synchronized (lock) {
            if (camera == null) {
                // Camera.open() returns null when the device has no back-facing camera, which
                // becomes the IOException below.
                camera = Camera.open();
            }
            if (camera == null) {
                throw new IOException();
            }
            camera.setPreviewDisplay(holder);
            if (!configInitialized) {
                configInitialized = true;
                configManager.initFromCamera(camera);
            }
            configManager.applyCameraParameters(camera);
            // Lifecycle notifications come in pairs: onOpened after every successful open and
            // onClosed just before each release.
            CameraLifecycle.onOpened();
        }
    }

    /**
     * 关闭相机
     */
    public void closeDriver() {
        synchronized (lock) {
            if (camera != null) {
                CameraLifecycle.onClosed();
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * 开始相机预览
     */
    public void startPreview() {
        // Runs outside the lock; if startPreview throws, previewing stays false and frame and
        // focus requests are ignored.
        if (camera != null && !previewing) {
            try {
                camera.startPreview();
                previewing = true;
            } catch (Exception e) {
                Log.e(TAG, "startPreview error", e);
            }
        }
    }

    /**
     * 停止相机预览
     */
    public void stopPreview() {
        try {
            if (camera != null && previewing) {
                // Clears whichever callback style requestPreviewFrame used, so no frame is
                // delivered after the preview stops.
                if (!oneShotPreview) {
                    camera.setPreviewCallback(null);
                } else {
                    camera.setOneShotPreviewCallback(null);
                }
                camera.stopPreview();
                // Both handlers are detached so that a late frame or focus callback is only
                // logged.
                previewFrameHandler.setHandler(null, 0);
                autoFocusHandler.setHandler(null, 0);
                previewing = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "stopPreview", e);
        }
    }

    /**
     * 发起预览请求
     *
     * @param handler        处理器
     * @param message
     */
    public void requestPreviewFrame(Handler handler, int message) {
        // Ignored unless the preview is running; the handler receives one message with arg1 and
        // arg2 set to the camera resolution and obj set to the frame bytes.
        if (camera != null && previewing) {
            previewFrameHandler.setHandler(handler, message);
            if (oneShotPreview) {
                camera.setOneShotPreviewCallback(previewFrameHandler);
            } else {
                camera.setPreviewCallback(previewFrameHandler);
            }
        }
    }

    /**
     * 发起自动对焦请求
     *
     * @param handler        处理器
     * @param message
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler.setHandler(handler, message);
            // Camera areas use coordinates from -1000 to 1000, so this meters the central region
            // from -600 to 600 on both axes.
            setMeteringArea(0, 0, 600, 600);
            try {
                // Any pending focus is cancelled first; failures of either step are only logged.
                camera.cancelAutoFocus();
            } catch (Exception e) {
                Log.e(TAG, "cancel auto focus error!", e);
            }
            try {
                camera.autoFocus(autoFocusHandler);
            } catch (Exception e) {
                Log.e(TAG, "auto focus error!", e);
            }
        }
    }


    /**
     * 设置测光区域
     *
     * @param centerX  X坐标
     * @param centerY  Y坐标
     * @param width    宽度
     * @param height   高度
     */
    private void setMeteringArea(int centerX, int centerY, int width, int height) {

        try {
            Camera.Parameters params = camera.getParameters();
            // Parameter read and write errors are logged and swallowed, so focus still proceeds
            // without a metering area.
            if (params == null) {
                return;
            }
            // 指定测光区域
            if (width > 0) {
                List<Camera.Area> areas = null;
                if (params.getMaxNumMeteringAreas() > 0) {

                    areas = new ArrayList<>();
                    // Width and height extend on each side of the center: (0, 0, 600, 600) gives
                    // (-600, -600, 600, 600), and weight 1000 is the maximum.
                    Rect rect = new Rect(centerX - width, centerY - height, centerX + width, centerY + height);

                    areas.add(new Camera.Area(rect, 1000));
                    params.setMeteringAreas(areas);
                }
            }
            try {
                camera.setParameters(params);
            } catch (Exception e) {
                Log.e(TAG, "set camera param error", e);
            }
        } catch (Exception e) {
            Log.e(TAG, "set camera param error", e);
        }
    }


    /**
     * 获取扫描取景框
     *
     * @return The rectangle to draw on screen in window coordinates.
     */
    public Rect getFramingRect() {
        Point screenResolution = configManager.getScreenResolution();
        if (framingRect == null) {
            // Returns null until the camera is open and the screen size is known; after that the
            // first result is cached.
            if (camera == null || screenResolution == null) {
                // Called early, before init even finished
                return null;
            }
            // Square side is 70% of the shorter screen axis. Example: on 1080x1920, side 756, left
            // (1080-756)/2 = 162, top (1920-756)*0.3 = 349, giving (162, 349, 918, 1105).
            int width = (int) (screenResolution.x * 0.7);
            int height = (int) (screenResolution.y * 0.7);
            if (height < width) {
                width = height;
            }
            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = (int) ((screenResolution.y - width) * 0.3);
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + width);
        }
        return framingRect;
    }

    /**
     * 设置扫描取景框
     *
     * @param framingRect 扫描取景框
     */
    public void setFramingRect(Rect framingRect) {
        this.framingRect = framingRect;
        // Clears the preview-space cache so it is mapped again from the new rect.
        this.framingRectInPreview = null;
    }


    /**
     * 获取预览界面扫描取景框
     *
     * @return The rectangle to draw on the preview image in preview frame coordinates.
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect framingRect = getFramingRect();
            Point previewResolution = configManager.getCameraResolution();
            Point screenResolution = configManager.getScreenResolution();
            Rect rect = new Rect(framingRect);
            // Axes are crossed because the preview is landscape and the screen portrait. Example:
            // preview 1280x720 maps (162, 349, 918, 1105) to (108, 232, 612, 736) with integer
            // truncation.
            rect.left = rect.left * previewResolution.y / screenResolution.x;
            rect.right = rect.right * previewResolution.y / screenResolution.x;
            rect.top = rect.top * previewResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * previewResolution.x / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * Stops handing preview frames to the decoder; the preview itself keeps running, so the frame
     * shown stays until the preview is restarted.
     */
    public void cancelPreviewCallback() {
        previewFrameHandler.setHandler(null, 0);
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
        }
    }

    /**
     * 获取相机分辨率
     *
     * @return 相机分辨率
     */
    public Point getCameraResolution() {
        return configManager.getCameraResolution();
    }

    /**
     * 获取相机方向
     *
     * @return 相机方向
     */
    public int getOrientation() {
        return configManager.getOrientation();
    }


    /**
     * 构建图像源
     *
     * @param data   图像数据
     * @param width  图像宽度
     * @param height 图像高度
     * @param flag   标记
     * @return 图像源
     */

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, boolean flag) {
        Rect rect;
        // When flag is true the whole frame is decoded; otherwise only the framing rect, which
        // needs the camera open.
        if (flag) {
            rect = new Rect(0, 0, width, height);
        } else {
            rect = getFramingRectInPreview();
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }


    /**
     * 寻找当前对应比例最大的预览尺寸
     *
     * @return android.graphics.Point
     */
    public Point getBestPreviewSize() {
        if (configManager == null) {
            return null;
        }

        Point p =  configManager.getCameraResolution();
        if(p == null){
            return null;
        }
        Point screen = configManager.getScreenResolution();
        // Returns null when the preview's long side already reaches the screen height, so the
        // caller falls back to its own sizing.
        if(p.x >= screen.y){
            return null;
        }

        // 寻找当前对应比例最大的预览尺寸
        try {
            if (flipFix) {
                return new Point(screen.x, screen.y);
            } else {
                // Scales the preview to the screen height while keeping its aspect ratio. Example:
                // preview 1280x720 on a 1080x1920 screen gives width 1920/1280*720 = 1080, so the
                // result is (1080, 1920).
                float hRatio = (1.0f * screen.y) / (1.0f * p.x) * (1.0f * p.y);
                int widthF = (int) hRatio;

                return new Point(widthF, screen.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Point(screen.x, screen.y);
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        if(context != null){
            int statusBarHeight = 0;
            // Uses the platform status bar dimension when it exists, otherwise 33 dp.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = dpToPx(33);
            }
            return statusBarHeight;
        }
        return result;
    }


    /**
     * dp 转 px
     *
     * @param dp dp 值
     * @return px 值
     */

    private int dpToPx(float dp) {
        if(context != null){
            final float scale = context.getResources().getDisplayMetrics().density;
            // Rounds to the nearest pixel: 33 dp at density 2.75 is 90.75 + 0.5, which truncates
            // to 91.
            return (int) (dp * scale + 0.5f);
        }
        return 0;

    }

    /**
     * 设置图片回调
     *
     * @param imageCallback 回调
     */
    public void setBitmapCallback(BitmapCallback imageCallback) {
        this.bitmapCallback = imageCallback;
    }

    /**
     * 请求预览图片
     *
     * @param cameraOrientation 相机方向
     */
    public void requestPreviewBitmap(final int cameraOrientation) {
        // Does nothing unless previewing; installs a repeating callback that removes itself after
        // the first frame it handles.
        if (!previewing) {
            return;
        }
        try {
            if (camera != null) {
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(final byte[] data, final Camera camera) {
                        try {
                            // Empty data is reported but still passed to the conversion, which
                            // reports a compression failure if it yields no bitmap.
                            if (data == null || data.length == 0) {
                                ScanEventTracker.reportPictureFail("截屏数据byte[] data 为空");
                            }
                            // The callback is read when the frame arrives, so it must be set
                            // before then for the bitmap to be delivered.
                            if (bitmapCallback != null) {
                                Camera.Parameters parameters = CameraManager.this.camera.getParameters();
                                if (parameters != null) {
                                    Bitmap b = ImageUtils.yuvToBitmapWithSize(data, parameters.getPreviewSize(), cameraOrientation);
                                    if (b == null) {
                                        ScanEventTracker.reportPictureCompressFail();
                                    } else {
                                        bitmapCallback.onBitmapCaptured(b);
                                    }
                                }
                            }
                            CameraManager.this.camera.setPreviewCallback(null);
                        } catch (Exception e) {
                            ScanEventTracker.reportOcrException("截图完成相机继续使用时，" + e.getMessage());
                            CameraManager.this.camera.setPreviewCallback(null);
                        }
                    }
                });
            }
        } catch (Exception e) {
            ScanEventTracker.reportOcrException("截图时," + e.getMessage());
            if (camera != null) {
                camera.setPreviewCallback(null);
            }
        }
    }

    private void readFlipSwitch() {
        // A missing key defaults to false, and Boolean.TRUE.equals treats a null value as false
        // too.
        flipFix = Boolean.TRUE.equals(ConfigCenterManager.requireInstance().getModuleConfig("Platform")
                .getBoolean("scancode_filp_fix_switch", Boolean.valueOf(false)));
    }
}
