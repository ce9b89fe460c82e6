/*
 * Holds process-wide state for the OCR module: the host callback, a lazily created shared session,
 * and a flag telling whether native support is usable. The flag is set either by init, which
 * downloads three native libraries and loads them only once all are present, or by
 * initEnvironment, which asks a routed dynamic-module service to load a component. Both paths set
 * environment variables first. Loading can finish asynchronously, so isLoaded may change after
 * either call returns.
 */
package com.hb.ride.ocr;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import com.cytavel.dynamic.service.ICytaVelDynamic;
import com.cytavel.router.Router;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HBRideOCRSdk {

    public static final String TAG = "HBRideOCRSdk";
    private static boolean loaded = false;
    /**
     * Read by getCustomInfo and replaced by each setCallback call.
     */
    public static Callback callback;
    private static OcrSoLoader downloader;
    private static File soDir;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    /**
     * Returns a new builder on every call, unlike getInstance.
     */
    public static OcrBuilder newBuilder() {
        return new OcrBuilder();
    }

    private static OcrSdk instance;

    /**
     * The session the scan view shares.
     */
    public static synchronized OcrSdk getInstance() {
        // Synchronized so that concurrent first calls create a single shared instance.
        if (instance == null) {
            instance = newBuilder();
        }
        return instance;
    }

    /**
     * The host's request data, or null before a callback is set.
     */
    public static OcrCustomInfo getCustomInfo() {
        return callback != null ? callback.getRequest() : null;
    }

    protected static boolean isLoaded() {
        return loaded;
    }

    protected static void init(Context context, String region) {
        // A null or empty region skips both the environment setup and the download.
        if (!TextUtils.isEmpty(region)) {
            try {
                // Overwrites any existing values; these allow duplicate OpenMP runtimes in one
                // process and cap OpenMP at four threads.
                Os.setenv("KMP_DUPLICATE_LIB_OK", "true", true);
                Os.setenv("OMP_NUM_THREADS", "4", true);
            } catch (ErrnoException e) {
                e.printStackTrace();
            }
            downloadLibraries(context, region);
        }
    }

    private static void downloadLibraries(Context context, String region) {
        // The non-null check means only the first call starts a load; later calls do nothing,
        // whatever the outcome of the first.
        if (downloader == null) {
            final long time = System.currentTimeMillis();
            downloader = new OcrSoLoader(context.getApplicationContext(), "ocr_all2", region);
            downloader.loadSo(context.getApplicationContext(), (files, file) -> {
                if (files == null || files.isEmpty()) {
                    loaded = false;
                    return null;
                }
                Log.d(TAG, "SO下载耗时" + (System.currentTimeMillis() - time));
                // Indexes the files by name, so a later file with the same name replaces an
                // earlier one.
                Map<String, File> fileMap = new HashMap<>();
                for (File f : files) {
                    fileMap.put(f.getName(), f);
                }

                File opencvLib = fileMap.get("libopencv_java4.so");
                File blurDetermineLib = fileMap.get("libBlurDetermine.so");
                File imageProcessorLib = fileMap.get("libhbImageProcessor.so");

                // All three libraries must be present before any of them is loaded.
                if (opencvLib == null || blurDetermineLib == null || imageProcessorLib == null) {
                    loaded = false;
                    return null;
                }

                // Loaded in this fixed order; if a later load fails, loaded becomes false even
                // though the earlier libraries stay loaded in the process.
                try {
                    System.load(opencvLib.getAbsolutePath());
                    System.load(blurDetermineLib.getAbsolutePath());
                    System.load(imageProcessorLib.getAbsolutePath());

                    loaded = true;
                } catch (Exception | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    loaded = false;
                }
                return null;
            });
        }
    }

    protected static void initEnvironment() {
        try {
            Os.setenv("KMP_DUPLICATE_LIB_OK", "true", true);
            Os.setenv("OMP_NUM_THREADS", "4", true);
        } catch (ErrnoException e) {
            e.printStackTrace();
        }

        loadDynamicModule();
    }

    private static void loadDynamicModule() {
        try {
            ICytaVelDynamic cytaVelDynamic = Router.getService(ICytaVelDynamic.class);
            if (cytaVelDynamic == null) {
                loaded = false;
            } else {
                String componentName = "oho_opencv_ocr";
                // A ready component sets the flag at once; otherwise the flag is set later from
                // the load result.
                if (cytaVelDynamic.isReady(componentName)) {
                    loaded = true;
                } else {
                    cytaVelDynamic.load(componentName, (result) -> {
                        loaded = result;
                        return false;
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while resolving or loading leaves native support marked unavailable.
            loaded = false;
        }
    }

    public interface Callback {

        /**
         * By default returns false for every file.
         */
        default boolean onFileFilter(File file, Map<String, String> params) {
            return false;
        }

        default void onFileReady(File file, UploadListener listener) {
        }

        OcrCustomInfo getRequest();
    }

    public interface UploadListener {
        public void onUploadFinish(String url);
    }

    public static enum OCRCallSource {

        OcrCallSourceType_User_Unknow(0), /// 未知
        OcrCallSourceType_User_Android(1), /// C端用户 - Android 端
        OcrCallSourceType_User_iOS(2), /// C端用户 - iOS 端
        OcrCallSourceType_BOS_Android(3), /// B端运营同学 - Android 端
        OcrCallSourceType_BOS_iOS(4); /// B端运营同学 - iOS 端

        public int value;

        private OCRCallSource(int value) {
            this.value = value;
        }
    }
}
