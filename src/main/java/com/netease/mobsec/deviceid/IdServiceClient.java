/*
 * Keeps one shared client that binds an open-ID service, caches the service interface, the
 * caller's package name and a hex digest of its first signing certificate, then asks the service
 * for an ID. ServiceListener stores the interface and notifies lock, while getOaidFromService
 * waits on lock for at most three seconds after binding. Callers are serialized by synchronizing
 * on the client instance, so only one lookup runs at a time.
 */
package com.netease.mobsec.deviceid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.MessageDigest;

public class IdServiceClient {
    /**
     * Holder idiom: INSTANCE is built on first access through class initialization, which the JVM
     * runs once.
     */
    public static class SingletonHolder {
        public static final IdServiceClient INSTANCE = new IdServiceClient();
    }

    /**
     * Set and cleared by ServiceListener; a non-null value lets later calls skip binding.
     */
    public HeytapOpenIdService idService = null;
    public final Object lock = new Object();
    public ServiceConnection connection;
    public String packageName = null;
    public String signatureHash = null;

    /**
     * Decoded once at class load, and used as the MessageDigest algorithm name.
     */
    public static final String digestAlgorithm = decodeString(new char[]{}, "");

    // Decodes an obfuscated string in place using the given key.
    public static String decodeString(char[] array, String k) {
        int k_len = k.length();
        for (int i = 0; i < array.length; i++) {
            char element = array[i];
            if (element > 0xff) {
                array[i] = (char)((element ^ (0xff & k.charAt(i % k_len))) & 0xffff);
                continue;
            }
            int value = ((((element << 7 | element >> 1) & 0xff) + i & 0xff) ^ i) & 0xff;
            value = value + 0x23 & 0xff;
            value = (((value << 7) & 0xff) ^ ((value >> 1) & 0xff)) - 0xdd & 0xff;
            array[i] = (char)(((((value << 5) & 0xff) | ((value >> 3) & 0xff)) ^ k.charAt(i % k_len)) & 0xff);
        }
        return new String(array);
    }
    public IdServiceClient() {
        // One listener serves every bind this client makes.
        connection = new ServiceListener();
    }

    public class ServiceListener implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HeytapOpenIdService openIdService;
            if (service == null) {
                openIdService = null;
            } else {
                IInterface localInterface = service.queryLocalInterface("");
                openIdService = localInterface instanceof HeytapOpenIdService
                        ? (HeytapOpenIdService) localInterface : new HeytapOpenIdService.Stub.Proxy2(service);
            }
            // The field is set before notify, so a woken waiter sees the service.
            idService = openIdService;
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next call bind again.
            idService = null;
        }
    }

    public static String getOaidFromService(Context context) {
        IdServiceClient client = SingletonHolder.INSTANCE;
        boolean isValid = false;
        String type = decodeString(new char[]{}, "");

        synchronized (client) {
            // Returns null instead of throwing. Service connection callbacks arrive on the main
            // thread, so waiting there could not be woken by them.
            if (Looper.myLooper() == Looper.getMainLooper()) return null;
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(decodeString(new char[]{},
                        ""), 0);
                // The service package must be installed with version code at least 1:
                // getLongVersionCode is used on P and later, versionCode before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (pi != null) {
                        if (pi.getLongVersionCode() >= 1) {
                            isValid = true;
                        }
                    }
                } else {
                    if (pi != null) {
                        if (pi.versionCode >= 1) {
                            isValid = true;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (!isValid) return null;
            if (null == client.idService) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(decodeString(new char[]{}, ""),
                        decodeString(new char[]{},
                                "")));
                intent.setAction(decodeString(new char[]{},
                        ""));
                try {
                    if (context.bindService(intent,
                            client.connection,
                            Context.BIND_AUTO_CREATE)) {
                        // Wait up to three seconds for the service to connect.
                        synchronized (client.lock) {
                            try {
                                // Returns after notify or after 3000 ms; a failed bind or a
                                // timeout leaves idService null, and the method returns null.
                                client.lock.wait(3000L);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                if (null == client.idService) return null;
            }
            // Package name and signature hash are cached across calls; an empty value is
            // recomputed.
            if (TextUtils.isEmpty(client.packageName)) {
                client.packageName = context.getPackageName();
            }
            if (TextUtils.isEmpty(client.signatureHash)) {
                PackageInfo packageInfo = null;
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(client.packageName,
                            PackageManager.GET_SIGNATURES);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                String hash = null;
                // Only the first signature is hashed; with no signature or a digest error, hash
                // stays null.
                if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                    byte[] sig = packageInfo.signatures[0].toByteArray();
                    try {
                        byte[] digestBytes = MessageDigest.getInstance(IdServiceClient.digestAlgorithm).digest(sig);
                        StringBuilder digestHex = new StringBuilder ();
                        for (byte b : digestBytes) {
                            // Adding 0x100 gives three hex digits, and substring(1, 3) keeps the
                            // last two, so byte 0x0a becomes "10a" and then "0a".
                            digestHex.append(Integer.toHexString(0x0100 + (b & 0xff)).substring(1, 3));
                        }

                        hash = digestHex.toString();
                    } catch (Exception ignored) {
                    }
                }
                // A null hash is stored, and because it counts as empty, the next call tries
                // again.
                client.signatureHash = hash;
            }
            String id = null;
            if (null != client.idService) {
                try {
                    // A RemoteException leaves id null, and an empty id also ends in null.
                    id = client.idService.getOpenIdForApp(client.packageName,
                            client.signatureHash, type);
                } catch (RemoteException ignored) {
                }
                if (!TextUtils.isEmpty(id))

                    return id;
            }
            return null;
        }
    }
}
