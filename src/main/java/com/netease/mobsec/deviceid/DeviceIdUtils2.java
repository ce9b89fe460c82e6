/*
 * Picks a way to obtain a device identifier by matching the upper-cased manufacturer, brand or
 * product, an optional system property and the SDK level against a fixed series of tests. The
 * first test that matches wins and returns whatever its helper yields, even null, without trying
 * later tests. The helpers are PackageNameTable, IdServiceClient and SettingsIdReader, or a direct
 * service bind that hands its binder over through ServiceBinderWaiter. getOaid must run off the
 * main thread because several of these paths block while waiting for a service.
 */
package com.netease.mobsec.deviceid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceIdUtils2 {
    // Decodes an obfuscated string in place using the given key.
    public static String decodeString(char[] array, String k) {
        int k_len = k.length();
        for (int i = 0; i < array.length; i++) {
            char element = array[i];
            if (element > 0xff) {
                array[i] = (char)((element ^ (0xff & k.charAt(i % k_len))) & 0xffff);
                continue;
            }
            // (element << 7 | element >> 1) & 0xff rotates the low byte right by one bit, so 0x03
            // becomes 0x81.
            int value = ((((element << 7 | element >> 1) & 0xff) + i & 0xff) ^ i) & 0xff;
            value = value + 0xfe & 0xff;
            // The two shifted parts never share a bit, so the XOR acts as an OR and this is
            // another right rotation by one.
            value = (((value << 7) & 0xff) ^ ((value >> 1) & 0xff)) - 0x02 & 0xff;
            array[i] = (char)(((((value << 5) & 0xff) | ((value >> 3) & 0xff)) ^ k.charAt(i % k_len)) & 0xff);
        }
        return new String(array);
    }
    /**
     * Both flags are computed once, when the class loads, and every branch of getOaid reuses them.
     */
    public static final boolean isAtLeastQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean isAtLeastP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    /**
     * Both comparisons always run, so a match on either the brand or the manufacturer is enough.
     */
    public static boolean isHuaweiFamily() {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String brand = Build.BRAND.toUpperCase();
        boolean isMatch = false;
        if (decodeString(new char[]{}, "").equals(brand)) {
            isMatch = true;
        }
        if (decodeString(new char[]{}, "").equals(manufacturer)) {
            isMatch = true;
        }
        return isMatch;
    }

    /**
     * Matches one of three manufacturer constants, or a product name starting with a decoded
     * prefix.
     */
    public static boolean isVendorFamilyOne() {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String product = Build.PRODUCT.toUpperCase();
        return decodeString(new char[]{}, "").equals(manufacturer) ||
                decodeString(new char[]{}, "").equals(manufacturer) ||
                decodeString(new char[]{}, "").equals(manufacturer) ||
                product.startsWith(decodeString(new char[]{}, ""));
    }

    /**
     * Matches one of three manufacturer constants, or a single brand constant.
     */
    public static boolean isVendorFamilyTwo() {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String brand = Build.BRAND.toUpperCase();
        return decodeString(new char[]{}, "").equals(manufacturer) ||
                decodeString(new char[]{}, "").equals(manufacturer) ||
                decodeString(new char[]{}, "").equals(manufacturer) ||
                decodeString(new char[]{}, "").equals(brand);
    }

    /**
     * Reads a system property by reflection: it loads a class by its decoded name, finds a method
     * taking two Strings and invokes it with the key and a default value. The receiver passed to
     * invoke is ignored for a static method. Any reflection failure leaves result null, which
     * yields false.
     */
    public static boolean hasVendorProperty() {
        String key = decodeString(new char[]{}, "");
        String result = null;
        if (!TextUtils.isEmpty(key)) {
            try {
                Class<?> spClz = Class.forName(decodeString(new char[]{},
                                ""));
                Method m = spClz.getMethod(decodeString(new char[]{}, ""), String.class, String.class);
                result = (String) m.invoke(spClz, key, decodeString(new char[]{}, ""));
            } catch (Exception ignore) {
            }
        }
        return !TextUtils.isEmpty(result) && decodeString(new char[]{}, "").equalsIgnoreCase(result);
    }

    /**
     * Throws IllegalArgumentException on the main thread. A test that matches while the SDK is too
     * old falls through to the next test. When no test applies, the result is null.
     */
    public static String getOaid(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException(decodeString(new char[]{},
                    ""));
        }
        String manufacturer = Build.MANUFACTURER;
        String manufacturerUpperCase = manufacturer.toUpperCase();
        if (decodeString(new char[]{}, "").equals(manufacturerUpperCase) && isAtLeastQ) {
            Intent intent = new Intent();
            intent.setAction(PackageNameTable.decodeStringA(new char[]{}, ""));
            intent.setComponent(new ComponentName(PackageNameTable.decodeStringA(new char[]{}, ""),
                    PackageNameTable.decodeStringA(new char[]{}, "")));
            ServiceBinderWaiter connection = new ServiceBinderWaiter();
            try {
                // getPackageInfo throws when the target package is missing, and the outer catch
                // then returns null before any bind is tried.
                context.getPackageManager().getPackageInfo(PackageNameTable.decodeStringA(new char[]{}, ""), 0);
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    return null;
                }
                try {
                    // Blocks with no timeout until onServiceConnected passes the binder through
                    // the waiter's queue.
                    IBinder binder = connection.takeBinder();
                    AsusDidService didService;
                    if (binder == null) {
                        didService = null;
                    } else {
                        // A binder in the same process yields its local implementation; otherwise
                        // the binder is wrapped in a proxy.
                        IInterface localInterface = binder.queryLocalInterface("");
                        didService = localInterface instanceof AsusDidService
                                ? (AsusDidService) localInterface : new AsusDidService.Stub.Proxy(binder);
                    }
                    return didService.getDid();
                } catch (Exception e) {
                    return null;
                } finally {
                    // Runs on success and on failure alike, so the connection never outlives this
                    // call; errors while unbinding are ignored.
                    try {
                        context.unbindService(connection);
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        boolean case2 = false;
        boolean case1 = decodeString(new char[]{}, "").equals(manufacturerUpperCase);
        String brand = Build.BRAND;
        String brandUpperCase = brand.toUpperCase();
        // Two manufacturer constants or one brand constant select the settings-based path.
        if (case1 || decodeString(new char[]{}, "").equals(manufacturerUpperCase) || decodeString(new char[]{}, "").equals(brandUpperCase)) {
            case2 = true;
        }
        if (case2) {
            String key = SettingsIdReader.ID_KEY;
            String id = null;
            SettingsIdReader.SettingsIdResult flagphoneinfo;
            // Settings.Global is read directly only from N upward; older devices go straight to
            // readFallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    id = Settings.Global.getString(context.getContentResolver(), key);
                    String flag = Settings.Global.getString(context.getContentResolver(), SettingsIdReader.FLAG_KEY);
                    // Only when both the id and the flag are non-empty is the value used directly,
                    // with a write task queued on SettingsIdReader.EXECUTOR. Otherwise, or on any
                    // Throwable, readFallback supplies the result.
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(flag)) {
                        SettingsIdReader.EXECUTOR.execute(new SettingsIdWriteTask(context));
                        flagphoneinfo = new SettingsIdReader.SettingsIdResult(id, Boolean.parseBoolean(flag));
                    } else {
                        flagphoneinfo = SettingsIdReader.readFallback(context);
                    }
                } catch (Throwable throwable) {
                    flagphoneinfo = SettingsIdReader.readFallback(context);
                }
            } else {
                flagphoneinfo = SettingsIdReader.readFallback(context);
            }
            // A missing result from readFallback becomes null, not an exception.
            return flagphoneinfo == null ? null : flagphoneinfo.id;
        }
        String manufacturerUpperCase2 = manufacturer.toUpperCase();
        // From here on, test order decides the outcome for a device that matches several tests,
        // because each match returns at once.
        if (decodeString(new char[]{}, "").equals(manufacturerUpperCase2) ||
                decodeString(new char[]{}, "").equals(manufacturerUpperCase2) ||
                decodeString(new char[]{}, "").equals(brand.toUpperCase())) {
            if (isAtLeastQ) {
                return PackageNameTable.fetchIdFromSettingsDeviceId(context);
            }
        }
        if (decodeString(new char[]{}, "").equals(manufacturerUpperCase)) {
            if (isAtLeastQ) {
                return PackageNameTable.fetchIdFromComponentHelper(context);
            }
        }
        if (decodeString(new char[]{}, "").equals(manufacturerUpperCase)) {
            if (isAtLeastQ) {
                return PackageNameTable.fetchIdFromProviderCall(context);
            }
        }
        if (isVendorFamilyOne()) {
            if (isAtLeastQ) {
                return IdServiceClient.getOaidFromService(context);
            }
        }
        if (decodeString(new char[]{}, "").equals(manufacturerUpperCase)) {
            if (isAtLeastQ) {
                return PackageNameTable.fetchIdFromBoundService(context);
            }
        }
        if (decodeString(new char[]{}, "").equals(manufacturerUpperCase)) {
            // This path needs only P, unlike most branches, which need Q.
            if (isAtLeastP) {
                return PackageNameTable.fetchIdFromProvider(context);
            }
        }
        if (isVendorFamilyTwo()) {
            if (isAtLeastP) {
                return PackageNameTable.getReflectedId(context);
            }
        }
        if (decodeString(new char[]{}, "").equals(manufacturerUpperCase)) {
            if (isAtLeastQ) {
                String oaid = PackageNameTable.getReflectedIdWithConstructor(context);
                // The reflected value is accepted only when it has at least 32 chars; a 16-char
                // value, for example, falls through to fetchIdFromAction.
                if (oaid != null && oaid.length() >= 32) {
                    return oaid;
                } else {
                    return PackageNameTable.fetchIdFromAction(context);
                }
            }
        }
        // Either a manufacturer match or a matching system property value leads here.
        if (decodeString(new char[]{}, "").equals(manufacturerUpperCase) || hasVendorProperty()) {
            if (isAtLeastQ) {
                return PackageNameTable.fetchIdFromPackage(context);
            }
        }
        if (isHuaweiFamily()) {
            if (isAtLeastQ) {
                return PackageNameTable.getSecureAndroidId(context);
            }
        }
        String manufacturerUpperCase3 = manufacturer.toUpperCase();
        String brandUpperCase2 = brand.toUpperCase();
        if (decodeString(new char[]{}, "").equals(manufacturerUpperCase3) || decodeString(new char[]{}, "").equals(brandUpperCase2)) {
            if (isAtLeastQ) {
                return PackageNameTable.getSettingsDeviceId(context);
            }
        }
        if (decodeString(new char[]{}, "").equals(manufacturerUpperCase)) {
            if (isAtLeastQ) {
                return PackageNameTable.fetchIdFromComponent(context);
            }
        }
        if (decodeString(new char[]{}, "").equals(manufacturerUpperCase)) {
            if (isAtLeastQ) {
                return PackageNameTable.getKeyguardDeviceId(context);
            }
        }
        // Reached only when no test matched at its required SDK level.
        return null;
    }
}
