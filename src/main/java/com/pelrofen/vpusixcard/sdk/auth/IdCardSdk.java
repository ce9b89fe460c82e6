/*
 * Licenses and starts a text-recognition engine for the host app, then records diagnostics. init
 * hands the caller's key to initIdCard, which chooses one of two paths. A key without a hyphen
 * must begin with "newAuth" and is checked against a cached or freshly fetched JSON authorization
 * from a remote service; a hyphenated key is decoded locally for a report mode and an app name.
 * Both paths end in VpuTextRecognizer.InitEngine, whose result is mapped to the CODE_ constants.
 * All cached state lives in one SharedPreferences file, which initIdCard must assign to prefs
 * before getDeviceId2 or any network helper runs, and several refreshes run on throwaway
 * background threads.
 */
package com.pelrofen.vpusixcard.sdk.auth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.pelrofen.icrecognizer.VpuTextRecognizer;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.vpusixcard.sdk.SdkDiagnostics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardSdk {
    /**
     * Sent as the PV query parameter by queryUpdates.
     */
    public static final String sdkVersion = "1.0.10.20170505";
    private final String sdkLogTag = "ISBaseSDK";

    /**
     * Names both the SharedPreferences file and a log tag; because every cached value shares this
     * one file, the clear() in initIdCard wipes the device id, the install time and both
     * authorization entries together.
     */
    private static final String sdkTag = "ISBaseSDK";

    /**
     * Result codes returned by init; engine results outside the cases mapped in initIdCard pass
     * through unchanged, and raw HTTP status codes can surface from requestUpdate, so callers may
     * see values not listed here.
     */
    public static final int CODE_OK = 0;
    public static final int CODE_ENGINE_FAIL = 101;
    public static final int CODE_ENGINE_ERROR = 102;
    public static final int CODE_LICENSE_INVALID = 103;
    public static final int CODE_NETWORK_ERROR = 104;
    public static final int CODE_SECRET_MISMATCH = 201;
    public static final int CODE_PARSE_ERROR = 202;
    public static final int CODE_EXPIRED = 203;
    public static final int CODE_REQUEST_FAILED = 204;
    public static final int CODE_SCANNER_NOT_READY = 205;
    public static final int CODE_UNKNOWN = -7;


    /**
     * DEVICEID caches the hashed device id, and AUTHINFO holds the raw response read by
     * checkLocalAuth; AUTHINFOOPENNEW further down holds the response used by the online-key path
     * and verifyAuth.
     */
    private final String deviceIdPrefKey = "DEVICEID";
    private final String authInfoPrefKey = "AUTHINFO";
    /**
     * Set to true only when InitEngine reports 0 or 1; nothing in this class resets it.
     */
    protected boolean engineReady = false;

    /**
     * Overwritten with the "secret" of whichever authorization JSON was parsed last, by either
     * parseAuthInfo or parseOpenAuthInfo.
     */
    private String secret = "";

    /**
     * Values for reportType, which initIdCard takes from the digit before the key's last hyphen;
     * handleReportType acts only on 1 and 2, so 0, 3 and the -1 from a non-digit all do nothing.
     */
    final int modeNone = 0;
    final int modeInit = 1;
    final int modeUpdate = 2;
    final int modeReport = 3;
    int reportType = modeNone;

    /**
     * Sent as the P query parameter by queryUpdates.
     */
    final String productName = "IDCardSDK";

    /**
     * Static, so a name decoded from one key stays for every later instance; queryUpdates sends it
     * as VE.
     */
    static String appName = "Vendor";

    /**
     * appKey starts as the caller's key, but parseServerResponse replaces it with the server's
     * "appkey" field, or with "" when that field is absent, and the replacement is what InitEngine
     * receives.
     */
    String appKey;
    String packageName;
    String signature;


    /**
     * Assigned in initIdCard; getDeviceId2, checkInstallTime, applyAuthorization and
     * refreshAppKeyCache dereference it, so they must run after initIdCard has set it.
     */
    SharedPreferences prefs;
    private String fallbackKey = "4545312";

    private final String authInfoOpenPrefKey = "AUTHINFOOPENNEW";

    /**
     * Returns initIdCard's code unchanged; when the online path finds no usable cache it waits on
     * a synchronous HTTP request before returning.
     */
    public int init(Application application, String key, String userId) {
        int err = initIdCard(application, key, userId);
        return err;
    }

    /**
     * A hyphen marks a key decoded locally; a key without one takes the online authorization path
     * in initIdCard.
     */
    private boolean hasHyphen(String key) {
        return key.contains("-");
    }

    /**
     * Runs requestUpdate on a new thread and drops its result; the only lasting effect is the
     * AUTHINFO entry saved on a 200 response.
     */
    private void checkLocalAuthAsync(final Context context, final String pkgName, final String key, final String signature, final SharedPreferences prefs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestUpdate(context, pkgName, key, signature, prefs);
            }
        }).start();
    }

    /**
     * Returns the uppercase MD5 hex of the first signing certificate, or null when the package
     * lookup fails or there are no signatures; initIdCard lowercases this value, while verifyAuth
     * passes it on uppercase.
     */
    private String getSignatureMd5(Context context, String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                Signature cert = signatures[0];
                return md5Hex(cert.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null if the MD5 algorithm is unavailable.
     */
    private String md5Hex(byte[] bytes) {
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(bytes);
            byte[] sigDigest = md5Digest.digest();
            return toHex(sigDigest);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Emits two uppercase hex digits per byte, high nibble first: for byte 0xAB (-85) the shift
     * gives 0xFFFFFFFA, and the mask drops the sign extension, leaving 0xA, so 'A' then 'B'. An
     * MD5 digest yields 32 characters.
     */
    private String toHex(byte[] bytes) {
        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuilder ret = new StringBuilder();
        for (byte b : bytes) {
            ret.append(HEX_DIGITS[(b >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[b & 0x0f]);
        }
        return ret.toString();
    }

    /**
     * With a cached AUTHINFO body, returns parseAuthInfo's cached-mode verdict. With none, it
     * starts a background fetch and returns 0 at once, so a first run counts as authorized before
     * any reply. It reads the packageName and appKey fields, so initIdCard must have set them.
     */
    private int checkLocalAuth(Context context, String signature, SharedPreferences prefs) {

        String strContent = prefs.getString(authInfoPrefKey, null);
        int code = 0;
        if (!TextUtils.isEmpty(strContent)) {
            Log.v("Test--Local-content", "" + strContent);
            code = parseAuthInfo(strContent, signature, context, packageName, appKey, false);
        } else {
            Log.v("Test-Local-No-content", "");
            checkLocalAuthAsync(context, packageName, appKey, signature, this.prefs);
            return 0;
        }
        return code;
    }

    /**
     * needCheck chooses between judging a fresh server reply (true) and a cached one (false). In
     * fresh mode, a zero error with a non-empty secret must match signature after colons are
     * dropped and letters uppercased ("ab:cd" becomes "ABCD"), or 201 is returned; otherwise the
     * server's error comes back. In cached mode, error 103 triggers a blocking requestUpdate whose
     * result is returned; any other error yields 0, and an expired deadline only starts a
     * background refresh. Malformed JSON gives 202.
     */
    private int parseAuthInfo(String strContent, String signature, Context context, String pkgName, String key, boolean needCheck) {
        long deadLine = 0l;
        String secret = "";
        int error = 0;
        try {
            JSONObject obj = new JSONObject(strContent);
            // optInt and optLong return 0 for missing fields, so a body without "error" counts as
            // success and one without "deadLine" is always past its deadline.
            error = obj.optInt("error");
            secret = obj.optString("secret");
            deadLine = obj.optLong("deadLine");
            this.secret = secret;
            Log.v("Test-Local--content--detail:", "" + "error:" + error + ",secret：" + secret + ",deadLine" + deadLine);
            if (needCheck) {
                if (error == 0) {
                    Log.v("secret:", "secret:" + secret + ",signature：" + signature);

                    if (!TextUtils.isEmpty(secret)) {
                        String strSignature = secret.replace(":", "");
                        strSignature = strSignature.toUpperCase();
                        // The comparison is exact, so the casing of the signature argument decides
                        // whether an uppercase secret can match.
                        if (!TextUtils.equals(signature, strSignature)) {
                            Log.v("secret:", "secret:" + secret + ",signature：" + signature);
                            return CODE_SECRET_MISMATCH;
                        }
                    }
                }
                return error;
            } else {
                if (error == CODE_LICENSE_INVALID) {
                    // This cannot loop: requestUpdate parses its reply with needCheck true, which
                    // never calls back into requestUpdate.
                    return requestUpdate(context, pkgName, key, signature, prefs);
                }
                // deadLine is in seconds, hence the division here; formatTimestamp expects
                // milliseconds, hence the multiplication by 1000 below.
                long currentTime = System.currentTimeMillis() / 1000;
                Log.v("Test-Time:deadLine date:", "" + formatTimestamp("" + deadLine * 1000));

                Log.v("Test-Time:", "" + "currentTime:" + currentTime + ",deadLine：" + deadLine);
                if (currentTime > deadLine) {
                    checkLocalAuthAsync(context, pkgName, key, signature, prefs);
                }
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            error = CODE_PARSE_ERROR;
        }
        return error;
    }


    /**
     * Posts the package name, hashed device id and key as newline-separated "name:value" lines,
     * and mirrors the request, status and body into SdkDiagnostics.webResponse. A 200 body is
     * saved to AUTHINFO before it is checked, so even a body that fails the secret check replaces
     * the cache. Other HTTP statuses, such as 500, are returned as they are, any exception gives
     * 204, and the finally block disconnects whenever a connection was opened.
     */
    private int requestUpdate(Context context, String pkgName, String key, String signature, SharedPreferences prefs) {
        String urlStr = "";
        HttpURLConnection conn = null;
        String paramStr = "";
        try {
            paramStr = "app_id:" + pkgName
                    + "\ndevice_id:" + getDeviceId2(context)
                    + "\napp_key:" + key;
            urlStr = "https://bcrs.vendor.example/bcr/BCRSDK_Update_Usage_2?app_key=" + key + "&app_id=" + pkgName;
            Log.v("Test---HTTP--urlStr", "" + urlStr);
            Log.v("Test---HTTP--postData", "" + paramStr);

            SdkDiagnostics.webResponse += paramStr + "\n";
            SdkDiagnostics.webResponse += urlStr;

            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.getOutputStream().write(paramStr.getBytes());
            int resCode = conn.getResponseCode();

            SdkDiagnostics.webResponse += "\n" + resCode + "\n";
            Log.v("Test---HTTP--CODE", "" + resCode);
            if (resCode == 200) {
                String responseStream = null;
                InputStream iStr = conn.getInputStream();
                responseStream = readStream(iStr);

                SdkDiagnostics.webResponse += responseStream + "\n";

                saveAuthInfo(responseStream, prefs);

                return parseAuthInfo(responseStream, signature, context, pkgName, key, true);
            }
            return resCode;

        } catch (UnknownHostException e) {
            SdkDiagnostics.webResponse += e.getMessage() + "\n";
        } catch (Exception e) {
            SdkDiagnostics.webResponse += e.getMessage() + "\n";
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return CODE_REQUEST_FAILED;
    }


    /**
     * Treats null, or any id holding more than ten '0' characters anywhere, as unusable;
     * "000000000000000" has fifteen, so it is rejected and getDeviceId2 moves on to the serial
     * number.
     */
    private boolean isDeviceIdInvalid(String deviceId) {
        if (deviceId == null) return true;
        char[] arr = deviceId.toCharArray();
        int countZero = 0;
        for (char c : arr) {
            if (c == '0') {
                countZero++;
            }
        }
        if (countZero > 10) {
            return true;
        }
        return false;
    }

    /**
     * Appends "\n" after every line, so the result ends with a newline even if the body did not;
     * the JSON parser ignores the trailing whitespace.
     */
    private String readStream(InputStream inStream) throws IOException {
        BufferedReader buffReader = new BufferedReader(new InputStreamReader(
                inStream));
        StringBuffer strBuff = new StringBuffer();
        String result;
        while ((result = buffReader.readLine()) != null) {
            strBuff.append(result + "\n");
        }
        return strBuff.toString();
    }

    /**
     * commit() writes synchronously, so the cache is on disk before the caller starts parsing.
     */
    private void saveAuthInfo(String strContent, SharedPreferences prefs) {
        Log.v("Test---HTTP--saveAuthInfo", "" + strContent);
        prefs.edit().putString(authInfoPrefKey, strContent).commit();
    }

    private void logInfo(String tag) {
        Log.v(sdkLogTag, tag);

    }


    /**
     * Mode 1 queries the update service at once in the background; mode 2 does so only after the
     * install-time window has passed; all other values are ignored.
     */
    void handleReportType(final Context context, int reportType) {
        switch (reportType) {
            case modeInit:
                queryUpdatesAsync();
                break;
            case modeUpdate:
                checkInstallTime(context);
                break;
            default:
                break;
        }
    }

    /**
     * queryUpdates already catches its own exceptions; this catch covers anything thrown past it.
     */
    void queryUpdatesAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    queryUpdates();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * On the first call, records the time in milliseconds under PELROFEN-SDK-INSTALL-TIME. From
     * then on it compares the clock with that time plus a fixed offset, and once the clock is past
     * it, every call starts a query. The stored time survives restarts and is lost only when the
     * preference file is cleared.
     */
    void checkInstallTime(Context context) {
        long installTime = prefs.getLong("PELROFEN-SDK-INSTALL-TIME", -1l);
        if (installTime == -1) {
            installTime = System.currentTimeMillis();
            prefs.edit().putLong("PELROFEN-SDK-INSTALL-TIME", installTime).commit();
        }

        long expireTime = installTime + 1471228928l;
        long now = System.currentTimeMillis();
        if (now > expireTime) {
            queryUpdatesAsync();
        }
    }

    /**
     * Sends a GET carrying device, platform, version, product, model and locale details as query
     * parameters, with 3-second connect and read timeouts. Only the status code is read and
     * logged; the body is ignored, and the method always returns null. Only the device id,
     * platform and model go through urlEncode.
     */
    private String queryUpdates() {
        try {
            String sdkversion = sdkVersion;
            String productId = productName;

            String productVersion = appName;
            String platform = "Android" + Build.VERSION.RELEASE;
            String deviceId = appId;

            String deviceTypeName = Build.MODEL;

            Locale defaultLocale = Locale.getDefault();
            // The default locale lowercased, so "en_US" becomes "en_us".
            String locale = defaultLocale.toString().toLowerCase();
            locale.subSequence(0, locale.length() <= 5 ? locale.length() : 5);

            String serviceUrl = "https://download.vendor.example/app/query_updates2?ID="
                    + urlEncode(deviceId)
                    + "&PL=" + urlEncode(platform)
                    + "&PV=" + sdkversion
                    + "&P=" + productId
                    + "&VE=" + productVersion
                    + "&M=" + urlEncode(deviceTypeName)
                    + "&L=" + defaultLocale.getCountry()
                    + "&LANG=" + locale;

            URL url = new URL(serviceUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);

            conn.setReadTimeout(3000);

            int resCode = conn.getResponseCode();

            conn.disconnect();
            Log.v("report info: ", "" + serviceUrl);
            Log.v("report code", "" + resCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * On UnsupportedEncodingException the unencoded string is returned.
     */
    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * Returns the cached DEVICEID value if it is exactly 64 characters. Otherwise it derives a raw
     * id by trying the telephony device id, then the ro.serialno system property when that is
     * empty or has too many zeros, then ANDROID_ID, and finally the current time in milliseconds.
     * It then passes the raw id through HashUtils.digest and caches it. The time fallback differs
     * on each call, so only the cached value keeps the id stable. If digest throws, the unhashed
     * id is stored and returned.
     */
    public String getDeviceId2(Context context) {
        SharedPreferences prefs = this.prefs;
        String key = null;
        key = prefs.getString(deviceIdPrefKey, key);
        if (key != null && key.length() == 64) {
            return key;
        }
        key = null;
        try {
            key = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            Log.d("TelephonyManager", "TelephonyManager error");
        }
        if (TextUtils.isEmpty(key) || isDeviceIdInvalid(key)) {
            try {
                // SystemProperties is reached by reflection; any failure is only logged and leaves
                // key unchanged, so a zero-heavy telephony id is still used when this lookup
                // fails.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                key = (String) get.invoke(c, "ro.serialno");
            } catch (Exception e) {
                Log.d("ro.serialno", "ro.serialno error");
            }
        }

        if (TextUtils.isEmpty(key)) {
            key = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(key)) {
            key = "" + System.currentTimeMillis();
        }

        String salt = "";
        try {
            key = HashUtils.digest(key, salt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        prefs.edit().putString(deviceIdPrefKey, key).commit();
        return key;
    }

    /**
     * Checks the AUTHINFOOPENNEW cache first: a valid cache returns 0 and refreshes in the
     * background, otherwise the result of a blocking request is returned. It reads the preference
     * file through the context rather than the prefs field, so it does not depend on initIdCard.
     */
    private int verifyAuth(final Context context, final String key) {
        SharedPreferences prefs = context.getSharedPreferences(sdkTag, 0);
        String pkgName = context.getPackageName();
        String signature = getSignatureMd5(context, pkgName);
        logInfo(" pkg " + pkgName + " " + signature);
        int code = checkOpenAuthInfo(context, signature, prefs);
        if (code != 0) {
            code = requestOpenUpdate(context, pkgName, key, signature, prefs);
        } else {
            requestOpenUpdateAsync(context, pkgName, key, signature, prefs);
        }

        return code;
    }

    /**
     * A missing or empty cache counts as 103, which makes verifyAuth fetch synchronously.
     */
    private int checkOpenAuthInfo(Context context, String signature, SharedPreferences prefs) {

        String strContent = prefs.getString(authInfoOpenPrefKey, null);
        if (!TextUtils.isEmpty(strContent)) {
            return parseOpenAuthInfo(strContent, signature);
        } else {
            return CODE_LICENSE_INVALID;
        }
    }

    /**
     * Unlike parseAuthInfo, this always enforces the deadline: a non-zero server error is returned
     * as it is, a mismatched secret gives 201, a deadline earlier than now (in seconds) gives 103,
     * and malformed JSON gives 202. A missing "deadLine" reads as 0, so such a body always fails
     * with 103.
     */
    private int parseOpenAuthInfo(String strContent, String signature) {
        String secret = "";
        int error = 0;
        long deadLine = 0;
        try {
            JSONObject obj = new JSONObject(strContent);
            error = obj.optInt("error");
            secret = obj.optString("secret");
            deadLine = obj.optLong("deadLine");
            this.secret = secret;


            long currentTime = System.currentTimeMillis() / 1000;
            if (error == 0) {
                if (!TextUtils.isEmpty(secret)) {
                    String strSignature = secret.replace(":", "");
                    strSignature = strSignature.toUpperCase();
                    if (!TextUtils.equals(signature, strSignature)) {
                        return CODE_SECRET_MISMATCH;
                    }
                }

            } else return error;

            if (currentTime > deadLine) {
                return CODE_LICENSE_INVALID;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return CODE_PARSE_ERROR;
        }
        return 0;
    }

    private void saveOpenAuthInfo(String strContent, SharedPreferences prefs) {
        Log.v("Test---HTTP--saveAuthInfo--OPNE", "" + strContent);
        prefs.edit().putString(authInfoOpenPrefKey, strContent).commit();
    }

    /**
     * Sends the same request as requestUpdate, but with output enabled. The reply is saved under
     * AUTHINFOOPENNEW and checked by parseOpenAuthInfo, and any non-200 status becomes 203 rather
     * than being returned raw; exceptions give 204.
     */
    private int requestOpenUpdate(Context context, String pkgName, String key, String signature, SharedPreferences prefs) {
        String urlStr = "";
        HttpURLConnection conn = null;
        String paramStr = "";
        String responseStream = null;
        try {

            paramStr = "app_id:" + pkgName
                    + "\ndevice_id:" + getDeviceId2(context)
                    + "\napp_key:" + key;
            urlStr = "https://bcrs.vendor.example/bcr/BCRSDK_Update_Usage_2?app_key=" + key + "&app_id=" + pkgName;
            SdkDiagnostics.webResponse += paramStr + "\n";
            SdkDiagnostics.webResponse += urlStr;

            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.getOutputStream().write(paramStr.getBytes());
            int resCode = conn.getResponseCode();

            SdkDiagnostics.webResponse += "\n" + resCode + "\n";
            if (resCode == 200) {
                InputStream iStr = conn.getInputStream();
                responseStream = readStream(iStr);

                SdkDiagnostics.webResponse += responseStream + "\n";

                saveOpenAuthInfo(responseStream, prefs);

                return parseOpenAuthInfo(responseStream, signature);
            } else {
                return CODE_EXPIRED;
            }

        } catch (UnknownHostException e) {
            SdkDiagnostics.webResponse += e.getMessage() + "\n";
        } catch (Exception e) {
            SdkDiagnostics.webResponse += e.getMessage() + "\n";
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return CODE_REQUEST_FAILED;
    }

    private void requestOpenUpdateAsync(final Context context, final String pkgName, final String key, final String signature, final SharedPreferences prefs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestOpenUpdate(context, pkgName, key, signature, prefs);
            }
        }).start();
    }

    /**
     * Rotates ASCII letters by 13 within their case and leaves other characters unchanged: for 'n'
     * the sum 123 exceeds 'z' (122), so 123 - 122 + 97 - 1 = 97, which is 'a'. Applying it twice
     * restores the input.
     */
    static char rot13Char(char c) {
        char base;
        if (c >= 'a' && c <= 'z') {
            base = 97;
            c = (char) (c + 13);
            if (c > 'z') {
                c = (char) (c - 122 + base - 1);
            }
        } else if (c >= 'A' && c <= 'Z') {
            base = 65;
            c = (char) (c + 13);
            if (c > 'Z') {
                c = (char) (c - 90 + base - 1);
            }
        }
        return c;
    }

    /**
     * Takes five hex digits, ending two characters before the last hyphen, or at indexes 20 to 24
     * when there is none. It adds a fixed offset and returns the decimal sum if it reaches the
     * threshold, otherwise null; "00000" gives 20002000, which is below 20150000, so null. Non-hex
     * digits return "error".
     */
    public static String parseCodeFromKey(String key) {
        int i1 = key.lastIndexOf('-');
        try {
            String code;
            if (i1 > 0) {
                code = key.substring(i1 - 6, i1 - 1);
            } else {
                code = key.substring(20, 25);
            }
            int codeInt = Integer.parseInt(code, 16);
            codeInt += 20002000;
            final int k1 = 20150000;
            if (codeInt >= k1) {
                return codeInt + "";
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "error";
        }
    }

    /**
     * Returns the text after the last hyphen passed through rot13Char, so "x-nop" gives "abc";
     * returns null when there is no hyphen or the hyphen is the first character.
     */
    public static String decodeRot13Suffix(String key) {
        int i1 = key.lastIndexOf('-');

        if (i1 > 0) {
            key = key.substring(i1 + 1);
            try {
                int len = key.length();
                char[] chars = new char[len];
                for (int i = 0; i < len; ++i) {
                    chars[i] = rot13Char(key.charAt(i));
                }
                return new String(chars);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the single character just before the last hyphen, or the last character when there is
     * none, as a decimal digit; "ab2-cd" gives 2, and a non-digit gives -1.
     */
    public static int getLastDigit(String key) {
        try {
            int i1 = key.lastIndexOf('-');
            if (i1 > 0) {
                key = key.substring(i1 - 1, i1);
            } else {
                key = key.substring(key.length() - 1, key.length());
            }
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * True when the device lacks either a permanent menu key or a hardware back key.
     */
    public static boolean needsSoftMenuKey(Context context) {
        final boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        final boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey || !hasBackKey;
    }


    /**
     * Expects epoch milliseconds as a decimal string and formats them in the default time zone; a
     * non-numeric string throws NumberFormatException.
     */
    public static String formatTimestamp(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lcc = new Long(timestamp);
        return sdf.format(new Date(lcc));
    }

    /**
     * Stores the key, the preference file, the package name, the signature and the device id in
     * fields before branching, because the network helpers read those fields rather than
     * parameters.
     */
    private int initIdCard(Context context, String key, final String userId) {
        String appKey0 = key;
        appKey = key;
        SharedPreferences prefs = context.getSharedPreferences(sdkTag, 0);

        this.prefs = prefs;

        String pkgName = context.getPackageName();
        packageName = pkgName;
        // getSignatureMd5 returns uppercase, so the lowercased value here is what the fingerprint
        // and the authorization request carry.
        signature = getSignatureMd5(context, pkgName).toLowerCase();
        // Needs prefs, which is assigned just above.
        deviceId = getDeviceId2(context);


        Log.e("ISBaseSDK", "initIDCard: appKey0 "+appKey0+",signature "+signature);
        Log.e("ISBaseSDK", "initIDCard: pkg " + pkgName);



        // On the hyphen-free path, only keys starting with "newAuth" continue; any other key
        // returns 303 before the engine starts.
        boolean isRequestOnline = hasHyphen(appKey0) ? false : true;
        if (isRequestOnline) {
            onlineKey = appKey0;
            if (appKey0.startsWith("newAuth")){
                long currentTime = System.currentTimeMillis() / 1000;
                String AUTHINFO = prefs.getString("AUTHINFOOPENNEW", "");
                // On a first run, or after a clear, applies for authorization synchronously and
                // loads the reply into the fields.
                if ("".equals(AUTHINFO)) {
                    parseServerResponse(applyAuthorization(context));
                } else {
                    parseServerResponse(AUTHINFO);
                    // Fingerprint of device id, key, package and signature, in the same order
                    // applyAuthorization writes it. A change in any part, or a passed deadline,
                    // clears the whole preference file and applies again, which also drops the
                    // cached DEVICEID and install time.
                    String cacheDeviceIdOnlineKeyPak = deviceId + onlineKey + pkgName + signature;
                    String DEVICEID_ONLINEKEY = prefs.getString("DEVICEID_ONLINEKEY", "");
                    if (currentTime > deadLine || !cacheDeviceIdOnlineKeyPak.equals(DEVICEID_ONLINEKEY)) {
                        prefs.edit().clear().commit();
                        parseServerResponse(applyAuthorization(context));
                    }
                }
                long cacheTime = prefs.getLong("APP_KEY_CACHE_TIME", 0l);
                // Applies again in the background regardless of the cache, so the next start sees
                // a fresh AUTHINFOOPENNEW; this run's decision rests only on the fields parsed
                // above.
                refreshAppKeyCache(context);

                // errorCode comes from the last parsed reply; if that reply was not JSON, such as
                // "" after a failed post, parseServerResponse leaves it unchanged, so on a first
                // run it stays 203.
                if (errorCode != CODE_OK) {
                    Log.e("ISBaseSDK", "initIDCard: error "+errorCode );
                    return errorCode;
                }
            }else{
                return 303;
            }

        } else {
            // The local path passes an empty device id to the engine and takes the report mode and
            // app name from the key itself.
            deviceId = "";
            reportType = getLastDigit(appKey0);
            Log.d("Test---type_of_report", "" + reportType);

            String keyFromSign = decodeRot13Suffix(appKey0);


            if (keyFromSign != null) {
                appName = keyFromSign;
            }


            handleReportType(context, reportType);
        }

        int errcode = 0;
        // Maps engine results: -4 to 302, -3 to 103, -2 to 101 and -1 to 102. Both 0 and 1 count
        // as ready, with code 0, and anything else is returned unchanged.
        int enginecode = VpuTextRecognizer.InitEngine(context, appKey, deviceId, userId);
        switch (enginecode) {
            case -4:
                errcode = 302;
                break;
            case -3:
                errcode = CODE_LICENSE_INVALID;
                break;
            case -2:
                errcode = CODE_ENGINE_FAIL;
                break;
            case -1:
                errcode = CODE_ENGINE_ERROR;
                break;
            case 0:
            case 1:
                engineReady = true;
                break;
            default:
                errcode = enginecode;
                break;
        }

        // Recorded before returning so SdkDiagnostics.buildDiagnosticInfo on the next line reports
        // this run's code.
        SdkDiagnostics.initCode = errcode;

        Log.e("vendorlog:", SdkDiagnostics.buildDiagnosticInfo(context, appKey));
        Log.e("ISBaseSDK", "initIDCard: InitEngine "+errcode );

        return errcode;
    }

    /**
     * Starts the scanner only when engineErr is 0, and replaces engineErr with its result.
     * Negative values from either source are then mapped, with -2 here becoming 205 rather than
     * the 101 used in initIdCard.
     */
    private int initScanner(Context context, int engineErr, String appKey) {
        if (engineErr == 0) {
            int scannerRespone = ScannerEngine.initEngine(context, appKey);
            Log.v("tag", "scannerRespone=" + scannerRespone + "appKey：" + appKey);

            if (scannerRespone != 0) {
                Log.v("tag", "scannerRespone=" + scannerRespone);
            }
            engineErr = scannerRespone;
        }

        if (engineErr == -1) {
            engineErr = CODE_ENGINE_ERROR;
        } else if (engineErr == -2) {
            engineErr = CODE_SCANNER_NOT_READY;
        } else if (engineErr == -3) {
            engineErr = CODE_LICENSE_INVALID;
        }
        return engineErr;
    }

    /**
     * Filled by parseServerResponse from the authorization reply; deadLine is in seconds, and
     * errorCode starts at 203 so that a reply that never parsed is not treated as success.
     */
    String appId;
    private String deviceId = "";
    private long deadLine = 0l;
    private int errorCode = CODE_EXPIRED;
    private int credit = 0;
    private String msg = "";
    private String secretId = "";
    private String packageId = "";
    private String onlineKey = "";

    /**
     * Fetches a fresh authorization on a new thread. Error 0 stores the body and a cache time
     * seven days ahead in seconds (now plus 604800). Any other error, including a missing "error"
     * read as -1, empties both entries. A non-JSON reply throws JSONException and leaves the cache
     * as it was.
     */
    private void refreshAppKeyCache(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences prefs = IdCardSdk.this.prefs;
                    String result = applyAuthorization(context);
                    JSONObject obj = new JSONObject(result);
                    int credit = obj.has("credit") ? obj.getInt("credit") : 0;
                    long deadLine = obj.has("deadLine") ? obj.getLong("deadLine") : 0l;
                    String msg = obj.has("msg") ? obj.getString("msg") : "";
                    String secret_id = obj.has("secret_id") ? obj.getString("secret_id") : "";
                    String package_id = obj.has("package_id") ? obj.getString("package_id") : "";
                    String appkey = obj.has("appkey") ? obj.getString("appkey") : "";
                    int error = obj.has("error") ? obj.getInt("error") : -1;
                    if (error == 0) {
                        long cacheLastTime = System.currentTimeMillis() / 1000 + 60 * 60 * 24 * 7;
                        prefs.edit().putLong("APP_KEY_CACHE_TIME", cacheLastTime).commit();
                        prefs.edit().putString("AUTHINFOOPENNEW", result).commit();
                    } else {
                        prefs.edit().putString("AUTHINFOOPENNEW", "").commit();
                        prefs.edit().putLong("APP_KEY_CACHE_TIME", 0l).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Each field falls back to a default when its key is absent; if parsing throws, fields
     * assigned before the failure keep their new values and the rest keep their old ones.
     */
    private void parseServerResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            credit = obj.has("credit") ? obj.getInt("credit") : 0;
            deadLine = obj.has("deadLine") ? obj.getLong("deadLine") : 0l;
            msg = obj.has("msg") ? obj.getString("msg") : "";
            secretId = obj.has("secret_id") ? obj.getString("secret_id") : "";
            packageId = obj.has("package_id") ? obj.getString("package_id") : "";
            appKey = obj.has("appkey") ? obj.getString("appkey") : "";
            errorCode = obj.has("error") ? obj.getInt("error") : -1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the fingerprint before sending, so it matches the current values even when the post
     * fails. Sends the device id, online key, package name and lowercase signature as JSON,
     * together with a value from VpuTextRecognizer.GenerateSignature, and returns the reply text,
     * or "" if building the JSON fails.
     */
    private String applyAuthorization(Context context) {
        String url = "https://api.vendor.example/boss/sdk/authorization/apply";
        String result = "";
        try {
            prefs.edit().putString("DEVICEID_ONLINEKEY", deviceId + onlineKey + packageName + signature).commit();
            JSONObject jo = new JSONObject();
            jo.put("deviceid", deviceId);
            jo.put("online_key", onlineKey);
            jo.put("package_id", packageName);
            jo.put("secret_id", signature);
            String cofirmString = VpuTextRecognizer.GenerateSignature(context, deviceId, onlineKey);
            jo.put("signature_md5", cofirmString);
            String parmsa = jo.toString();
            result = postJson(url, parmsa);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts params as a JSON body and returns the response lines joined without separators. Any
     * exception, including the IOException getInputStream raises for statuses of 400 and above, is
     * logged, and whatever was read so far (usually "") is returned, so callers see a failure as
     * text that does not parse.
     */
    public String postJson(String path, String params) {
        OutputStreamWriter osw = null;
        BufferedReader br = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {

            URL url = new URL(path);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");// 提交模式

            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("connection", "keep-alive");  //保持长连接
            urlConnection.setUseCaches(false);//禁止缓存
            urlConnection.setInstanceFollowRedirects(true);

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.connect();


            // No charset is given, so the body is written in the platform default charset.
            osw = new OutputStreamWriter(urlConnection.getOutputStream());
            osw.write(params);
            osw.flush();
            // 读取的是缓冲区
            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                line = new String(line.getBytes(), "UTF_8");
                stringBuilder.append(line);
            }

            br.close();

            urlConnection.disconnect();


        } catch (Exception e) {
            Log.e(sdkTag, "sendPost: " + e);
        } finally {
            try {
                if (osw != null)
                    osw.close();
                if (br != null)
                    br.close();
            } catch (IOException e) {
                Log.e(sdkTag, "sendPost: " + e);
            }

        }

        return stringBuilder.toString();
    }

}
