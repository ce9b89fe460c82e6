/*
 * Collects device identifier strings through several independent routes: global and secure
 * settings, methods reached by reflection, content providers, and services in other packages
 * reached by binding and wrapping the returned binder in an AIDL stub. Each fetch method handles
 * its own failures; all but fetchInfoBlocking return null on error, while that one rethrows
 * unchecked through sneakyThrow. Package, class, action and key strings are produced at call time
 * by the decodeString routines or PackageNameTable.decode rather than held as literals. The
 * binding methods share one order: confirm the target package exists, bind, block on the
 * connection until the binder arrives, make one remote call, then unbind in a finally block.
 */
package com.netease.mobsec.deviceid;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;

/**
 * 获取设备 ID
 */
public class DeviceIdProvider {

    /**
     * 根据已安装的包返回对应的字符串
     */
    public static String pickInstalledId(Context context) {
        // Three packages are tried in a fixed order and the first one found installed decides the
        // returned string; if none is installed the last branch supplies a fallback value, so the
        // result is never taken from the package manager itself.
        if (isPackageInstalled(context, PackageNameTable.decode(new char[] {}, ""))) {
            return PackageNameTable.decode(new char[] {}, "");
        } else if (isPackageInstalled(context, PackageNameTable.decode(new char[] {}, ""))) {
            return PackageNameTable.decode(new char[] {}, "");
        } else if (isPackageInstalled(context, PackageNameTable.decode(new char[] {}, ""))) {
            return PackageNameTable.decode(new char[] {}, "");
        } else {
            return PackageNameTable.decode(new char[] {}, "");
        }
    }

    /**
     * Reports presence by asking the package manager for the package's info; a missing package
     * makes getPackageInfo throw NameNotFoundException, which is swallowed so packageInfo stays
     * null and false is returned.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        // Guarding here keeps an empty name or missing context from reaching the package manager;
        // both cases simply mean not installed.
        if (TextUtils.isEmpty(packageName)|| context == null) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            }
        } catch (Exception e) {

        }
        return packageInfo != null;
    }

    /**
     * Accepts a string only when it parses as a URI with a host and its scheme matches one of two
     * decoded names, compared ignoring case.
     */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URI uri = new URI(url);
            // A relative reference such as a bare path parses without error but has no host, so it
            // is rejected here before the scheme is read.
            if (uri.getHost() == null) {

                return false;
            }
            // For input like //example.org/x the host is present but getScheme returns null, so
            // equalsIgnoreCase throws NullPointerException and the catch below turns that into
            // false.
            return uri.getScheme().equalsIgnoreCase(decodeStringQ(new char[] {}, "")) || uri.getScheme().equalsIgnoreCase(decodeStringQ(new char[] {}, ""));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Drains the stream in 1024-byte chunks into an in-memory buffer until read returns -1; a
     * 2500-byte stream takes three reads of 1024, 1024 and 452 bytes. Any IOException mid-read
     * discards what was collected and yields null.
     */
    public static byte[] readFully(InputStream in) {
        ByteArrayOutputStream bytes = null;
        try {
            bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(new Closeable[0]);
        }
    }

    /**
     * Closes each non-null argument in turn and ignores IOException from any one of them, so a
     * failing close does not stop the remaining ones from being closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable obj : closeables) {
            if (obj != null) {
                try {
                    obj.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Reduces the process uid modulo 100000 so the per-user offset is dropped before the range
     * test; for example uid 1099005 becomes 99005 and falls in the first range, while 1010123
     * becomes 10123 and matches neither.
     */
    public static boolean isIsolatedUid() {
        int uid = android.os.Process.myUid() % 100000;
        return (uid >= 99000 && uid <= 99999) || (uid >= 90000 && uid <= 98999);
    }

    /**
     * Sends an explicit start request to a named service in another package, passing this app's
     * package name and a boolean flag as extras. Any exception from building or starting the
     * intent is reported as false rather than thrown, so callers can treat it as a simple
     * precondition check.
     */
    public static boolean startIdService(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName(decodeStringO(new char[] {}, ""), decodeStringO(new char[] {}, ""));
            intent.setAction(decodeStringO(new char[] {}, ""));
            intent.putExtra(decodeStringO(new char[] {}, ""), context.getPackageName());
            intent.putExtra(decodeStringO(new char[] {}, ""), true);
            context.startService(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads an identifier by invoking a no-argument method on the keyguard service through
     * reflection. getDeclaredMethod only finds methods declared on the runtime class itself, not
     * inherited ones, and setAccessible lets a non-public method be called.
     */
    public static String getKeyguardDeviceId(Context context) {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(decodeStringC(new char[] {}, ""));
            if (keyguardManager == null) {

                return null;
            }
            Method method = keyguardManager.getClass().getDeclaredMethod(decodeStringC(new char[] {}, ""), new Class[0]);
            method.setAccessible(true);
            return (String) method.invoke(keyguardManager, new Object[0]);
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * First reads a global setting and accepts it only when it is exactly 32 characters long;
     * otherwise it falls back to a system service and a reflected no-argument method, applying the
     * same length rule to that result.
     */
    public static String getSettingsDeviceId(Context context) {
        try {
            String deviceId = Settings.Global.getString(context.getContentResolver(), decodeStringB(new char[] {}, ""));
            if (!TextUtils.isEmpty(deviceId) && deviceId.length() == 32) {

                return deviceId;
            }
            // The service object is typed as Object because its class is not referenced at compile
            // time; the method is then located on whatever class the system returns.
            Object m = context.getSystemService(decodeStringB(new char[] {}, ""));
            if (m == null) {

                return null;
            }
            Method method = m.getClass().getDeclaredMethod(decodeStringB(new char[] {}, ""), new Class[0]);
            String id = (String) method.invoke(m, new Object[0]);
            if (id != null && id.length() == 32) {

                return id;
            }
            return null;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Accepts the secure setting only when it is exactly 36 characters long and differs from one
     * decoded reserved value; any other value, including a null or empty one, gives null.
     */
    public static String getSecureAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), decodeStringK(new char[] {}, ""));
            if (!TextUtils.isEmpty(id) && id.length() == 36 && !decodeStringK(new char[] {}, "").equals(id)) {

                return id;
            }
            return null;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Loads a class by name, creates it through its public no-argument constructor, and calls a
     * public method that takes a Context and returns the identifier. A missing class, method or
     * constructor, or a non-String result, ends in the catch and gives null.
     */
    public static String getReflectedId(Context context) {
        try {
            Class<?> clz = Class.forName(decodeStringM(new char[] {}, ""));
            Object object = clz.newInstance();
            Method method = clz.getMethod(decodeStringM(new char[] {}, ""), Context.class);
            String result = (String) method.invoke(object, context);

            return result;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Unlike getReflectedId, the instance is built through a declared constructor that takes a
     * Context, and both the constructor and the method are made accessible, so non-public members
     * also work; the same context is passed to both.
     */
    public static String getReflectedIdWithConstructor(Context context) {
        try {
            Class<?> clz = Class.forName(decodeStringN(new char[] {}, ""));
            Constructor<?> constr = clz.getDeclaredConstructor(Context.class);
            constr.setAccessible(true);
            Method method = clz.getDeclaredMethod(decodeStringN(new char[] {}, ""), Context.class);
            method.setAccessible(true);
            String result = (String) method.invoke(constr.newInstance(context), context);

            return result;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Binds to a service in a system package and blocks the calling thread until the binder
     * arrives or timeoutMs passes, then reads an id and a flag from it into an IdResult. Because
     * takeBinder blocks, calling from the main looper is refused up front.
     */
    public static IdResult fetchInfoBlocking(Context context, long timeoutMs) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException(decodeStringF(new char[] {}, ""));
            }
            // 要求该包为系统应用
            if ((context.getPackageManager().getPackageInfo(decodeStringF(new char[] {}, ""), 0).applicationInfo.flags & 1) == 0) {
                throw new IllegalStateException(decodeStringF(new char[] {}, ""));
            }
            // The connection carries the timeout, so takeBinder can give up instead of waiting
            // forever when the service never connects.
            TimeoutServiceConnection connection = new TimeoutServiceConnection(timeoutMs);
            Intent intent = new Intent(decodeStringF(new char[] {}, ""));
            intent.setPackage(decodeStringF(new char[] {}, ""));
            // bindService returning false means no matching service could be bound, which is
            // reported as an IOException rather than a null result.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    ResultParcel result = new ResultParcel(connection.takeBinder());
                    return new IdResult(result.getId(), result.getFlag(true));
                } catch (Exception e) {
                    throw e;
                } finally {
                    // Unbinding in finally releases the binding whether reading the parcel
                    // succeeds or throws.
                    context.unbindService(connection);
                }
            }
            else {
                throw new IOException(decodeStringF(new char[] {}, ""));
            }
        } catch (Throwable t) {
            // Every failure, checked or not, leaves this method as the original throwable;
            // sneakyThrow lets checked exceptions such as IOException escape even though the
            // method declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Makes sure the target package exists (getPackageInfo throws if it does not), asks it to
     * start its service, and only then binds with an explicit component and action and reads the
     * identifier through the stub's getDeviceId.
     */
    public static String fetchIdFromAction(Context context) {
        try {
            context.getPackageManager().getPackageInfo(decodeStringO(new char[] {}, ""), 0);
            // If the start request fails the method stops early, so no binding is attempted
            // against a service that could not be started.
            if (!startIdService(context)) {

                return null;
            }
            Intent intent = new Intent();
            intent.setClassName(decodeStringO(new char[] {}, ""), decodeStringO(new char[] {}, ""));
            intent.setAction(decodeStringO(new char[] {}, ""));
            intent.putExtra(decodeStringO(new char[] {}, ""), context.getPackageName());
            ServiceBinderWaiter connection = new ServiceBinderWaiter();
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                IBinder binder;
                IDeviceIdService service;
                try {
                    // takeBinder waits until onServiceConnected delivers the binder, so this
                    // thread is blocked for the duration of the connection attempt.
                    binder = connection.takeBinder();
                    service = IDeviceIdService.Stub.asInterface(binder);
                    String id = service.getDeviceId();

                    return id;
                } catch (Exception e) {

                    return null;
                } finally {
                    // The unbind is wrapped separately so an exception from it cannot replace the
                    // id already returned or the null from the catch above.
                    try {
                        context.unbindService(connection);
                    } catch (Exception e) {}
                }
            } else {

                return null;
            }
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Calls a named method on a content provider and reads the identifier from the returned
     * Bundle, accepting it only when the Bundle's status code is 0. Every failure, including a
     * missing provider, leaves result null.
     */
    public static String fetchIdFromProviderCall(Context context) {
        String result = null;
        String authority = decodeStringI(new char[] {}, "");
        String methodName = decodeStringI(new char[] {}, "");
        Uri uri = Uri.parse(authority);
        try {
            Bundle bundle;
            // Above API 17 a ContentProviderClient is acquired explicitly; if the provider does
            // not exist acquire returns null and the call throws NullPointerException, which the
            // catch absorbs.
            if (Build.VERSION.SDK_INT > 17) {
                ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
                bundle = contentProviderClient.call(methodName, null, null);
                // close() exists only from API 24, so older releases free the client with
                // release() instead.
                if (Build.VERSION.SDK_INT >= 24) {
                    contentProviderClient.close();
                } else {
                    contentProviderClient.release();
                }
            } else {
                bundle = context.getContentResolver().call(uri, methodName, null, null);
            }
            if (bundle == null) {
                // A null Bundle is treated as failure by throwing into the catch below, which
                // leaves result null.
                throw new IOException(decodeStringI(new char[] {}, ""));
            }
            // The status defaults to -1 when the key is missing, so a Bundle without it is treated
            // like any non-zero code and no string is read.
            int code = bundle.getInt(decodeStringI(new char[] {}, ""), -1);
            if (code == 0) {
                result = bundle.getString(decodeStringI(new char[] {}, ""));
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Checks that the service package is installed, binds to a named class in it, and reads the
     * identifier through the stub's getDeviceIdValue. Unbinding happens in finally on both the
     * success and failure paths.
     */
    public static String fetchIdFromClassName(Context context) {
        try {
            context.getPackageManager().getPackageInfo(decodeStringG(new char[] {}, ""), 0);
            Intent intent = new Intent();
            intent.setClassName(decodeStringG(new char[] {}, ""), decodeStringG(new char[] {}, ""));
            ServiceBinderWaiter connection = new ServiceBinderWaiter();
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                IBinder binder;
                ZuiDeviceIdService service;
                try {
                    binder = connection.takeBinder();
                    service = ZuiDeviceIdService.Stub.asInterface(binder);
                    String id = service.getDeviceIdValue();

                    return id;
                } catch (Exception e) {

                    return null;
                } finally {
                    try {
                        context.unbindService(connection);
                    } catch (Exception e) {}
                }
            } else {

                return null;
            }
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Binds by action restricted to one package rather than by class name, then reads the supplier
     * id from the stub. Unlike the sibling methods it keeps a single result variable, so every
     * failure path, including a refused bind, ends at the final return with null.
     */
    public static String fetchIdFromPackage(Context context) {
        String result = null;
        try {
            context.getPackageManager().getPackageInfo(decodeStringE(new char[] {}, ""), 0);
            Intent intent = new Intent(decodeStringE(new char[] {}, ""));
            intent.setPackage(decodeStringE(new char[] {}, ""));
            ServiceBinderWaiter connection = new ServiceBinderWaiter();
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    IBinder binder = connection.takeBinder();
                    IdsSupplier service = IdsSupplier.Stub.asInterface(binder);
                    result = service.getSupplierId();
                } catch (Exception e) {

                } finally {
                    try {
                        context.unbindService(connection);
                    } catch (Exception e) {}
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Binds by an explicit ComponentName and passes this app's package name to the remote call, so
     * the identifier returned is the one the service issues for the calling package.
     */
    public static String fetchIdFromComponent(Context context) {
        String id;
        try {
            context.getPackageManager().getPackageInfo(decodeStringD(new char[] {}, ""), 0);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(decodeStringD(new char[] {}, ""), decodeStringD(new char[] {}, "")));
            ServiceBinderWaiter connection = new ServiceBinderWaiter();
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                IBinder binder;
                CoolpadIdService service;
                try {
                    binder = connection.takeBinder();
                    service = CoolpadIdService.Stub.asInterface(binder);
                    id = service.getIdForPackage(context.getPackageName());
                    return id;
                } catch (Exception e) {
                    return null;
                } finally {
                    try {
                        context.unbindService(connection);
                    } catch (Exception e) {}
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Follows the same check, bind, wait, call and unbind sequence as the other binding methods,
     * against a different package and class and through a different stub type.
     */
    public static String fetchIdFromBoundService(Context context) {
        try {
            context.getPackageManager().getPackageInfo(decodeStringJ(new char[] {}, ""), 0);
            Intent intent = new Intent();
            intent.setClassName(decodeStringJ(new char[] {}, ""), decodeStringJ(new char[] {}, ""));
            ServiceBinderWaiter serviceBinderWaiter = new ServiceBinderWaiter();
            if (context.bindService(intent, serviceBinderWaiter, Context.BIND_AUTO_CREATE)) {
                try {
                    IBinder binder = serviceBinderWaiter.takeBinder();
                    SamsungIdService service = SamsungIdService.Stub.asInterface(binder);
                    String id = service.getDeviceId();

                    return id;
                } catch (Exception e) {

                    return null;
                } finally {
                    try {
                        context.unbindService(serviceBinderWaiter);
                    } catch (Exception e) {}
                }
            } else {

                return null;
            }
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Reads a value through a reflected static method taking two strings and continues only when
     * the result equals an expected decoded value; then it queries a content provider URI and
     * returns a non-empty string from a named column of the first row.
     */
    public static String fetchIdFromProvider(Context context) {
        String authority = decodeStringL(new char[] {}, "");
        String keyString = decodeStringL(new char[] {}, "");
        try {
            Class<?> clz = Class.forName(decodeStringL(new char[] {}, ""));
            Method method = clz.getMethod(decodeStringL(new char[] {}, ""), String.class, String.class);
            // The class object is passed as the receiver, which reflection ignores for a static
            // method; if any reflective step fails keyString keeps its decoded default, and the
            // equality check below decides from that.
            keyString = (String) method.invoke(clz, authority, keyString);
        } catch (Exception ex) {

        }
        // A value other than the expected one means the provider route is not attempted at all.
        if (!decodeStringL(new char[] {}, "").equals(keyString)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(decodeStringL(new char[] {}, ""));
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            // If the column is absent getColumnIndex returns -1 and getString throws, which is
            // caught and results in null.
            String id = cursor.getString(cursor.getColumnIndex(decodeStringL(new char[] {}, "")));
            cursor.close();
            if (id != null && id.length() > 0) {
                return id;
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Requires the provider's package to be installed before querying, then queries a URI with one
     * decoded selection argument and returns a non-empty value from the first row. This method
     * catches Throwable rather than Exception, so errors during the query also give null.
     */
    public static String fetchIdFromCursor(Context context) {
        String id;
        int index;
        Cursor cursor = null;
        try {
            context.getPackageManager().getPackageInfo(decodeStringH(new char[] {}, ""), 0);
        } catch (Exception e) {

            return null;
        }
        try {
            Uri uri = Uri.parse(decodeStringH(new char[] {}, ""));
            cursor = context.getContentResolver().query(uri, null, null, new String[] {decodeStringH(new char[] {}, "") }, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                index = cursor.getColumnIndex(decodeStringH(new char[] {}, ""));
                id = null;
                // Only a column index above zero is read; a missing column, reported as -1, leaves
                // id null so the empty check below returns nothing.
                if (index > 0) {
                    id = cursor.getString(index);
                }
                cursor.close();
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            }
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Throws the given throwable as is; the type parameter is inferred as RuntimeException at the
     * call site, so the compiler accepts checked exceptions without a throws clause. The
     * RuntimeException return type lets callers write throw sneakyThrow(t), making the compiler
     * treat the branch as ending there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * 解码混淆后的字符串
     */
    public static String decodeStringA(char[] array, String key) {
        // Rewrites the array in place and returns it as a String; each index uses key character i
        // % keyLength, so a non-empty key is required whenever the array has entries.
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            // Characters above 255 take a short path: they are XORed with the low byte of the key
            // character, keeping their upper bits.
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                // Rotates the byte right by one within eight bits; for example 65 (01000001)
                // becomes 160 (10100000).
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                // Mixing in the index means identical input characters at different positions
                // decode to different outputs.
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 115 & 255);
                // The two shifted halves share no bits, so this XOR acts as a second one-bit right
                // rotation.
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 141 & 255);
                // Rotates left by five, the same as right by three, before the key byte is
                // applied.
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same scramble as decodeStringA with a different add constant and subtract constant; the pair
     * is fixed per routine, so text must be decoded by the routine matching its call site.
     */
    public static String decodeStringB(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 26 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 230 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same per-character steps as the other decodeString routines, differing only in the two
     * constants used in the add and subtract steps.
     */
    public static String decodeStringC(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 95 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 161 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same structure again; every call site in this class passes each routine its own array and
     * key, and the array is overwritten by the decoded characters.
     */
    public static String decodeStringD(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 135 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 121 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same scramble with its own add and subtract pair; the ninth of seventeen otherwise identical
     * routines, decodeStringA through decodeStringQ.
     */
    public static String decodeStringE(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 1 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 255 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same decode steps with this routine's own constant pair; fetchInfoBlocking takes its action,
     * package and error messages from here.
     */
    public static String decodeStringF(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 125 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 131 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same decode steps with its own add and subtract pair; fetchIdFromClassName takes its package
     * and class names from here.
     */
    public static String decodeStringG(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 112 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 144 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same per-character algorithm with its own constants; fetchIdFromCursor takes its URI,
     * selection argument and column name from here.
     */
    public static String decodeStringH(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 27 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 229 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same per-character algorithm with its own constants; fetchIdFromProviderCall takes its URI,
     * method and Bundle keys from here.
     */
    public static String decodeStringI(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 130 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 126 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same per-character algorithm with its own constants; fetchIdFromBoundService takes its
     * package and class names from here.
     */
    public static String decodeStringJ(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 55 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 201 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same per-character algorithm with its own constants; getSecureAndroidId takes its settings
     * key and its reserved comparison value from here.
     */
    public static String decodeStringK(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 111 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 145 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same per-character algorithm with its own constants; fetchIdFromProvider takes its
     * reflection names, URI and column name from here.
     */
    public static String decodeStringL(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 105 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 151 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same per-character algorithm with its own constants; getReflectedId takes its class and
     * method names from here.
     */
    public static String decodeStringM(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 18 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 238 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same per-character algorithm with its own constants; getReflectedIdWithConstructor takes its
     * class and method names from here.
     */
    public static String decodeStringN(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 166 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 90 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same per-character algorithm with its own constants; startIdService and fetchIdFromAction
     * take their package, class, action and extra keys from here.
     */
    public static String decodeStringO(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 185 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 71 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same per-character algorithm with its own add and subtract constants; this class itself
     * makes no call to it.
     */
    public static String decodeStringP(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 73 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 183 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

    /**
     * Same per-character algorithm with its own constants; isHttpUrl takes the two scheme names it
     * accepts from here.
     */
    public static String decodeStringQ(char[] array, String key) {
        int keyLength = key.length();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 255) {
                array[i] = (char) ((key.charAt(i % keyLength) & 255) ^ array[i] & 65535);
            } else {
                int p = (((array[i] << 7) | (array[i] >> 1)) & 255);
                p = (p + i & 255);
                p = (p ^ i & 255);
                p = (p + 250 & 255);
                p = (p << 7 & 255 ^ p >> 1 & 255);
                p = (p - 6 & 255);
                p = (p << 5 & 255 | p >> 3 & 255);
                array[i] = (char) ((p ^ key.charAt(i % keyLength)) & 255 & 255);
            }
        }
        return new String(array);
    }

}
