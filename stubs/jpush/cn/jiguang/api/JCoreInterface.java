// Stand-in for JCore (cn.jiguang.api.JCoreInterface): the JPush core SDK is not served; only the member the app calls.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    private static boolean wakeEnabled = true;

    public static void setWakeEnable(Context context, boolean enable) {
        wakeEnabled = enable;
    }

    public static boolean isWakeEnabled() {
        return wakeEnabled;
    }
}
