/*
 * Singleton that checks the host app, runs a native initialisation with the caller's token and
 * then gets a device identifier from a server. On API 28 and later, init starts two tasks that
 * fill the static deviceId and altDeviceId fields and each count down readyLatch. requestDeviceId
 * waits for them, cleans both values, has a native routine build the request body, posts it
 * through DeviceIdSession and turns the JSON reply into an ApiResult2 through another native call.
 * fetchDeviceId, which runs on a worker thread, and getDeviceIdAsync both sit in front of
 * requestDeviceId behind a short-lived cache of the last successful id.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.mobsec.xs.poly.NativeBridge;
import com.netease.mobsec.xs.result.ApiResult2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备ID管理器
 */
public class DeviceIdManager {
    static {
        // Runs decryptString once when the class loads, before the static fields below are set,
        // and discards the result.
        decryptString(new char[]{}, "");
    }

    public static final String TAG = decryptString(new char[]{}, "");
    /**
     * Results of network requests are posted here, so their cache update and callback run on the
     * main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so concurrent getDeviceIdAsync calls run requestDeviceId one after
     * another.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** 初始化的异步锁，两个辅助id获取任务都 readyLatch.countDown() 了才视为完成 */
    public static final CountDownLatch readyLatch = new CountDownLatch(2);
    /**
     * Holds the application context and server URL. It is created in init and read by
     * requestDeviceId.
     */
    public DeviceIdSession session;
    /**
     * Set from the result of the native init. Once it is true, later init calls return true after
     * the package check.
     */
    public volatile boolean initialized = false;
    /** 主设备ID */
    public static volatile String deviceId = null;

    /**
     * Secondary identifier written by SecondaryIdFetchTask. requestDeviceId blanks it when it
     * fails its checks.
     */
    public static volatile String altDeviceId = null;

    /**
     * Computed once. It gates both starting the fetch tasks and waiting on readyLatch, so older
     * devices never block on a latch that nobody counts down.
     */
    public static final boolean isApi28OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    /**
     * Last id returned with code 200, stamped with cacheTime in epoch milliseconds. cacheMinutes
     * stays 0 until init succeeds, and 0 turns the cache off.
     */
    public static volatile String cachedId = null;
    public static volatile long cacheTime = 0L;
    public static volatile int cacheMinutes = 0;

    /**
     * The cache counts only when the lifetime is 1 to 59 minutes and the id has at least 20
     * characters. For example, cacheMinutes 5 gives a 300000 ms window, so an id cached at time t
     * is served until just before t + 300000.
     */
    public final boolean isCacheValid(String data) {
        return cacheMinutes > 0 &&
                cacheMinutes <= 59 &&
                !TextUtils.isEmpty(data) &&
                data.length() >= 20 &&
                System.currentTimeMillis() - ((long) cacheMinutes * 60L * 1000L) < cacheTime;
    }

    /**
     * InstanceHolder is loaded on the first call, so the JVM's class initialisation creates the
     * single instance lazily and only once.
     */
    public static DeviceIdManager getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static final DeviceIdManager instance = new DeviceIdManager();
    }

    public DeviceIdManager() {
    }

    /**
     * The shorter overloads pass an empty private token and a null InitConfig, which init replaces
     * with a default.
     */
    public boolean init(Context context, String token) {
        return init(context, token, "", null);
    }

    public boolean init(Context context, String token, String privateToken) {
        return init(context, token, privateToken, null);
    }

    public boolean init(Context context, String token, String privateToken, InitConfig initConfig) {
        if (context != null && !TextUtils.isEmpty(token)) {
            String packageName = null;
            // 先从文件读取名称，失败时再通过反射获取
            try {
                // Reads the first line of a file as the running package name. A missing or empty
                // file throws (an empty file gives a null readLine, then trim fails), and the
                // exception is swallowed, leaving packageName null for the reflection fallback.
                File file = new File(DecryptKit.decodeStringP(new char[]{}, ""));
                BufferedReader br = new BufferedReader(new FileReader(file));
                packageName = br.readLine().trim();
                br.close();
            } catch (Exception e) {
            }
            if (packageName == null) {
                try {
                    // Fallback: calls a static no-argument method by reflection and takes its
                    // String result as the package name.
                    Class<?> aClass = Class.forName(DecryptKit.decodeStringP(new char[]{}, ""));
                    Method method = aClass.getDeclaredMethod(DecryptKit.decodeStringP(new char[]{}, ""));
                    method.setAccessible(true);
                    packageName = (String) method.invoke(null);
                } catch (Exception e) {
                }
            }
            // Refuses to initialise when no name was found, when the name differs from the
            // context's package, or when DecryptKit.isIsolatedUid reports true.
            if (packageName == null || !context.getPackageName().equals(packageName) || DecryptKit.isIsolatedUid()) {
                return false;
            }
            // This check comes after the package check, so a mismatched caller gets false even
            // after a successful init.
            if (initialized) {
                return true;
            }
            if (initConfig == null) {
                initConfig = new InitConfig();
            }
            // The URL, whether from a given or a default InitConfig, must pass
            // DecryptKit.isHttpUrl, or init fails before any work starts.
            if (!DecryptKit.isHttpUrl(initConfig.getUrl())) {
                return false;
            }
            try {
                String permission = decryptString(new char[]{}, "");
                // Issues a permission request through PermissionGrantedHelper with success and
                // failure callbacks before the id work starts.
                PermissionGrantedHelper helper = new PermissionGrantedHelper(new SuccessCallback(), new FailCallback());
                helper.request(context, permission, null, null);
                // Each of the two threads counts readyLatch down once, matching its initial count
                // of 2.
                if (isApi28OrLater) {
                    // 启动辅助ID获取任务
                    new Thread(new DeviceIdFetchTask(this, context)).start();
                    new Thread(new SecondaryIdFetchTask(this, context)).start();
                }
                // The native call receives the context, the app's assets and both tokens. Its
                // boolean becomes initialized.
                initialized = token.isEmpty() ? false : NativeBridge.e6615a3e4d79(context, context.getAssets(), token, privateToken);
                // The session is built from the application context whether or not the native init
                // succeeded.
                session = new DeviceIdSession(context.getApplicationContext(), initConfig.getUrl(), initConfig.getExtra());
                if (initialized) {
                    // Clamps the configured lifetime into 0..59, only after a successful init. For
                    // example, 75 becomes 59 and -3 becomes 0.
                    cacheMinutes = initConfig.getCacheMinutes();
                    if (cacheMinutes <= 0) {
                        cacheMinutes = 0;
                    } else if (cacheMinutes >= 59) {
                        cacheMinutes = 59;
                    }
                }
            } catch (Exception e) {
                // An exception anywhere in this block is logged, and init returns whatever
                // initialized holds at that point.
                Log.e(TAG, decryptString(new char[]{}, "") + e.getMessage());
            }
            return initialized;
        } else {
            // Reached when context is null or token is null or empty.
            Log.e(TAG, decryptString(new char[]{}, ""));
            return false;
        }
    }

    /**
     * Overwrites the caller's array in place and returns it as a new String. A character above 255
     * is XORed with the low byte of the key character at index mod key length. Any other character
     * goes through fixed byte rotations, adds of the index and of constants, and an XOR with the
     * index, then an XOR with the key byte, so its result stays in 0..255. The key must be
     * non-empty whenever chars is non-empty, or the modulo throws ArithmeticException.
     */
    public static String decryptString(char[] chars, String key) {
        int keyLength = key.length();

        for (int index = 0; index < chars.length; ++index) {
            char c = chars[index];
            if (c > 255) {
                int keyIndex = index % keyLength;
                char k = (char) (255 & key.charAt(keyIndex));
                chars[index] = (char) ((c ^ k) & '\uffff');
            } else {
                int rotated = c;
                rotated = rotated << 7 | rotated >> 1;
                rotated &= 255;
                rotated += index;
                rotated &= 255;
                rotated ^= index;
                rotated &= 255;
                rotated += 130;
                rotated &= 255;
                int mixed = rotated;
                mixed = mixed << 7 & 255 ^ mixed >> 1 & 255;
                mixed &= 255;
                mixed -= 126;
                mixed &= 255;
                int shifted = mixed;
                shifted = shifted << 5 & 255 | shifted >> 3 & 255;
                shifted &= 255;
                int keyIndex = index % keyLength;
                char keyChar = (char) (255 & key.charAt(keyIndex));
                chars[index] = (char) ((shifted ^ keyChar) & 255);
            }
        }

        return new String(chars);
    }

    /**
     * 后台获取ID
     */
    public final ApiResult2 fetchDeviceId() {
        // Returns 1003 when not initialised and 1006 on the main thread, because requestDeviceId
        // can block on the latch and the network.
        if (!initialized) {
            return ApiResult2.fromCode(1003);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return ApiResult2.fromCode(1006);
        } else {
            // Reads the volatile cache once into a local, so the validity check and the returned
            // value use the same id.
            String id = cachedId;
            if (isCacheValid(id)) {
                return new ApiResult2(200, id);
            }
            ApiResult2 result = requestDeviceId();
            // Only results with code 200 refresh the cache. Failures leave any earlier entry in
            // place.
            if (result.getCode() == 200) {
                cachedId = result.getData();
                cacheTime = System.currentTimeMillis();
            }
            return result;
        }
    }

    /**
     * 后台去请求ID
     */
    public final ApiResult2 requestDeviceId() {
        ApiResult2 result;
        // 等待辅助ID获取任务，最多3秒
        if (isApi28OrLater) {
            try {
                if (readyLatch != null) {
                    // Waits up to 3 seconds. The timeout result and any interruption are ignored,
                    // so the request goes ahead with whatever ids have arrived.
                    readyLatch.await(3, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
            }
        }
        // 格式不符合时清空
        String id = deviceId;
        // Keeps the primary id only when it is exactly 36 characters and matches the pattern.
        // Anything else, including null, is replaced by an empty string in the shared field, so
        // later calls see the cleaned value.
        if (!TextUtils.isEmpty(id) && id.length() == 36) {
            if (!id.matches(DecryptKit.decodeStringQ(new char[]{}, ""))) {
                deviceId = "";
            }
        } else {
            deviceId = "";
        }
        String altIds = altDeviceId;
        // Blanks the secondary id when it is empty, shorter than 16 characters or starts with a
        // rejected prefix.
        if (TextUtils.isEmpty(altIds) || altIds.length() < 16 || altIds.startsWith(DecryptKit.decodeStringQ(new char[]{}, ""))) {
            altDeviceId = "";
        }
        // Copies the session and both ids into locals, so the native call and the request use one
        // consistent set even if the fetch tasks write again.
        DeviceIdSession current = session;
        String currentDeviceId = deviceId;
        String currentAltDeviceId = altDeviceId;
        Context context = current.context;
        String token = null;
        byte[] data;
        if (context == null) {
            data = null;
        } else {
            // A native routine builds the request body from the context and both ids. A null
            // context or an empty body leads to code 1000.
            data = NativeBridge.aec4f0df9b91(context, currentDeviceId, currentAltDeviceId);
        }
        if (data != null && data.length > 0) {
            try {
                // A session URL that fails the http check yields 1003 without sending anything.
                if (!DecryptKit.isHttpUrl(current.url)) {
                    result = ApiResult2.fromCode(1003);
                } else {
                    String response = current.request(data, current.url);
                    JSONObject json = new JSONObject(response);
                    // Reads the status code from the top-level object. Any code other than 200 is
                    // returned unchanged with empty data.
                    int code = json.getInt(DeviceIdSession.decodeString(new char[]{}, ""));
                    if (code != 200) {
                        result = new ApiResult2(code, "");
                    } else {
                        // On 200, the nested object is serialised again and passed to a native
                        // routine. A null or empty token turns the result into code 1005 with
                        // empty data; otherwise the result is 200 with the token.
                        String payload = json.getJSONObject(DeviceIdSession.decodeString(new char[]{}, "")).toString();
                        Context appContext = current.context;
                        if (appContext != null && !payload.isEmpty()) {
                            token = NativeBridge.wwy66f7bc987(appContext, payload);
                        }
                        String value = "";
                        if (TextUtils.isEmpty(token)) {
                            code = 1005;
                        } else {
                            value = token;
                        }
                        result = new ApiResult2(code, value);
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key gives code 1002.
                result = ApiResult2.fromCode(1002);
            } catch (Exception e) {
                // Any other failure, such as the request throwing, returns code 201 with the
                // request body as URL-safe Base64 without line breaks, so the caller still
                // receives the payload.
                result = new ApiResult2(201, Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE));
            }
        } else {
            result = ApiResult2.fromCode(1000);
        }
        return result;
    }

    public void getDeviceIdAsync(final ResultCallback callback) {
        // A null callback throws NEDeviceErrorException.
        if (callback == null) {
            throw new NEDeviceErrorException(decryptString(new char[]{}, ""));
        }
        if (!initialized) {
            // The not-initialised and cache-hit results are delivered synchronously on the
            // caller's thread. Only a network result goes through mainHandler.
            callback.onResult(ApiResult2.fromCode(1003));
            return;
        }
        String id = cachedId;
        if (isCacheValid(id)) {
            callback.onResult(new ApiResult2(200, id));
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final ApiResult2 result = requestDeviceId();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cache is updated on the main thread just before the callback, so
                            // the callback and later isCacheValid checks see the new entry.
                            if (result.getCode() == 200) {
                                cachedId = result.getData();
                                cacheTime = System.currentTimeMillis();
                            }
                            callback.onResult(result);
                        }
                    });
                }
            });
        }
    }
}
