/*
 * Static helpers for device-info code. It loads a PEM text asset and finds the current process
 * name, either from the platform API or from /proc. It reads and writes small private text files.
 * It also decides whether a certificate needs refreshing, by comparing an expiration time stored
 * in shared preferences with a day threshold from the "Platform" remote config module, and it
 * treats a blank device id or the all-zero UUID as empty.
 */
package com.cytavel.deviceinfo.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cytavel.configcenterclient.ConfigCenterManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;

public class DeviceInfoUtils {
    public static final String EXPIRATION_KEY = "expirationTimeKey";
    public static final String CERT_PEM_FILE = "netdeviceinfo.cert.pem";

    /**
     * Reads the asset line by line and appends '\n' after each line, so the result ends with a
     * newline even when the file does not; any failure is logged and yields "".
     */
    public static String loadPemFromAssets(Context context, String fileName) {
        String pem = "";
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder buf = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                buf.append(line).append('\n');
            }
            pem = buf.toString();
        } catch (Throwable e) {
            Log.e("simply", "loadPemFromAssetFile failed");
            e.printStackTrace();
        }
        return pem;
    }

    /**
     * Returns null when neither lookup succeeds, since every exception is swallowed.
     */
    public static String getProcessName() {
        String pro = null;
        try {
            // API 28 added Application.getProcessName; older releases call the hidden static
            // ActivityThread.currentProcessName by reflection, hence invoke(null).
            if (Build.VERSION.SDK_INT >= 28) {
                pro = Application.getProcessName();
            } else {
                Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
                Method method = activityThread.getDeclaredMethod("currentProcessName");
                method.setAccessible(true);
                Object result = method.invoke(null);
                if (result instanceof String) {
                    pro = (String) result;
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        return pro;
    }

    /**
     * The cmdline file holds NUL-separated arguments, so the loop stops at the first NUL (read
     * returns 0) or at end of stream (-1), keeping only the first argument; returns null on
     * failure.
     */
    public static String getProcessCmdline() {
        BufferedReader reader = null;
        try {
            FileInputStream fileInputStream = new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline");
            // ISO-8859-1 maps each byte to exactly one char, so no byte sequence is rejected or
            // merged.
            reader = new BufferedReader((new InputStreamReader(fileInputStream, "iso-8859-1")));
            int c;
            StringBuilder processName = new StringBuilder();
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }
            return processName.toString();
        } catch (Throwable e) {
            // ignore
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Returns false for a null context or an empty value or file name; MODE_PRIVATE replaces any
     * existing file of that name instead of appending.
     */
    public static boolean writeTextFile(Context context, String fileName, String value) {
        if (context == null || TextUtils.isEmpty(value) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        FileOutputStream outputStream = null;
        OutputStreamWriter writer = null;
        try {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(outputStream);
            writer.write(value);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    // Closing the writer flushes its buffered text into the stream before the
                    // stream itself is closed below.
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns "" for a null context or empty name, and also when the file is missing, because
     * FileNotFoundException is an IOException; every line gets "\n", so a file holding "abc"
     * yields "abc\n".
     */
    public static String readTextFile(Context ctx, String srcFileName) {

        if (ctx == null || TextUtils.isEmpty(srcFileName)) {
            return "";
        }
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            inputStream = ctx.openFileInput(srcFileName);
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static boolean isWithinDays(long expirationTime, long nowTime, int days) {
        // Integer division truncates toward zero: 2.5 days ahead gives 2, so with days = 3 the
        // result is true; any negative difference is also below a positive days.
        long diffValue = (expirationTime - nowTime) / (24 * 60 * 60 * 1000);
        return diffValue < days;
    }

    /**
     * "12" gives 12; "12.7" fails the int parse and falls back to the double, then truncates to
     * 12; "abc" gives 0; very large doubles saturate at Integer.MAX_VALUE when cast.
     */
    public static int parseIntOrZero(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        if ("0.0".equals(str)) {
            return 0;
        }
        int result = 0;
        try {
            if (str != null) {
                result = Integer.parseInt(str);
            }
        } catch (Exception e1) {
            try {
                double i = Double.parseDouble(str);
                result = (int) i;
            } catch (Exception e2) {
            }
        }
        return result;
    }

    /**
     * True when no expiration is stored (the default 0 is never after now), when it has passed, or
     * when the config day is missing, zero or unparseable; otherwise true only if fewer whole days
     * remain than configured, e.g. 5 days left against "7" gives true, against "3" gives false.
     */
    public static boolean needsCertificateUpdate(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = DeviceInfoPrefs.INSTANCE.getPrefs(context);
        long expirationTime = sharedPreferences.getLong(EXPIRATION_KEY, 0);
        String day = ConfigCenterManager.getAbTest().getModuleConfig("Platform").getString("transfe_certificate_expiration_day", "0");
        int certificateExpirationDay = parseIntOrZero(day);
        long nowTime = System.currentTimeMillis();
        if (expirationTime <= nowTime || certificateExpirationDay == 0) {
            return true;
        }
        return DeviceInfoUtils.isWithinDays(expirationTime, nowTime, certificateExpirationDay);
    }

    public static boolean isEmptyDeviceId(String deviceId) {
        // Both a blank id and the all-zero UUID below count as having no device id.
        return TextUtils.isEmpty(deviceId) || TextUtils.equals(deviceId, EMPTY_DEVICE_ID);
    }

    public static final String EMPTY_DEVICE_ID = "00000000-0000-0000-0000-000000000000";

}
