// Stand-in for JCore's collection consent switch (cn.jiguang.api.utils.JCollectionAuth); JPush is not served.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static boolean auth;

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
    }

    public static boolean getAuth(Context context) {
        return auth;
    }
}
