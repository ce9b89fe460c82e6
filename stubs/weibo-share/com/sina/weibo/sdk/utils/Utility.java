// Stand-in for the old Weibo share SDK's Utility (4.x, not served): the unique id of a shared media object.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
