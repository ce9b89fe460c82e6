// Stand-in for WMRouter (com.sankuai.waimai.router): marks an Intent with where its route came from.
package com.sankuai.waimai.router.components;

import android.content.Intent;

import com.sankuai.waimai.router.core.UriRequest;

public final class UriSourceTools {
    public static final String FIELD_FROM = "com.sankuai.waimai.router.from";
    public static final int FROM_INTERNAL = 2;

    private UriSourceTools() {
    }

    public static void setIntentSource(Intent intent, UriRequest request) {
        if (intent != null && request != null) {
            intent.putExtra(FIELD_FROM, request.getField(Integer.class, FIELD_FROM, FROM_INTERNAL));
        }
    }
}
