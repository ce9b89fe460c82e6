/*
 * Builds a Fingerprint value object and fills its fingerprint field from one SecruityInfo
 * instance, which is created lazily on the application context and shared by all later calls. The
 * static enabled flag, set through setEnabled, is the default passed to getFingerPrint when the
 * caller gives no flag.
 */
package com.cytavel.devicefingerprint;

import android.app.Application;
import android.content.Context;

import com.cytavel.devicefingerprint.entity.Fingerprint;
import com.netease.NetSecKit.interfacejni.SecruityInfo;

public class FingerprintProvider {

    private static boolean enabled = true;

    private static SecruityInfo securityInfo;

    public static void setEnabled(boolean enabled) {
        FingerprintProvider.enabled = enabled;
    }

    public static Fingerprint getFingerprint(Context context) {
        return getFingerprint(context, enabled);
    }

    public static Fingerprint getFingerprint(Context context, boolean enabled) {

        // The application context is cast to Application, so getApplicationContext must return an
        // Application instance.
        SecruityInfo secruityInfo = getSecurityInfo((Application) context.getApplicationContext());
        Fingerprint fingerprint = new Fingerprint();
        fingerprint.setFingerprint(secruityInfo.getFingerPrint(enabled));
        return fingerprint;
    }

    private synchronized static SecruityInfo getSecurityInfo(Application context) {
        if (securityInfo == null) {
            securityInfo = new SecruityInfo(context);
        }

        return securityInfo;
    }
}
