// Stand-in for WMRouter (com.sankuai.waimai.router): starts the Activity of a route with the request's extras,
// flags and request code, through the request's IntentStarter when it has one.
package com.sankuai.waimai.router.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sankuai.waimai.router.activity.IntentStarter;
import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.core.UriRequest;
import com.sankuai.waimai.router.core.UriResult;

public final class RouterComponents {
    public static final String FIELD_INTENT_EXTRA = "com.sankuai.waimai.router.activity.intent_extra";
    public static final String FIELD_START_ACTIVITY_FLAGS = "com.sankuai.waimai.router.activity.flags";
    public static final String FIELD_REQUEST_CODE = "com.sankuai.waimai.router.activity.request_code";
    public static final String FIELD_LIMIT_PACKAGE = "com.sankuai.waimai.router.activity.limit_package";
    public static final String FIELD_INTENT_STARTER = "com.sankuai.waimai.router.activity.intent_starter";

    private RouterComponents() {
    }

    /**
     * The Intent is started directly here; WMRouter passes it to a replaceable ActivityLauncher
     * set with setActivityLauncher.
     */
    public static int startActivity(UriRequest request, Intent intent) {
        Context context = request.getContext();
        Bundle extras = request.getField(Bundle.class, FIELD_INTENT_EXTRA);
        if (extras != null) {
            intent.putExtras(extras);
        }
        Integer flags = request.getField(Integer.class, FIELD_START_ACTIVITY_FLAGS);
        if (flags != null) {
            intent.setFlags(flags);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (Boolean.TRUE.equals(request.getField(Boolean.class, FIELD_LIMIT_PACKAGE))) {
            intent.setPackage(context.getPackageName());
        }
        try {
            IntentStarter starter = request.getField(IntentStarter.class, FIELD_INTENT_STARTER);
            if (starter != null) {
                return starter.startIntent(request, intent) ? UriResult.CODE_SUCCESS : UriResult.CODE_NOT_FOUND;
            }
            Integer requestCode = request.getField(Integer.class, FIELD_REQUEST_CODE);
            if (requestCode != null && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            return UriResult.CODE_SUCCESS;
        } catch (ActivityNotFoundException e) {
            Debugger.w("no activity for %s", intent);
            return UriResult.CODE_NOT_FOUND;
        } catch (SecurityException e) {
            Debugger.w("not allowed to start %s", intent);
            return UriResult.CODE_FORBIDDEN;
        }
    }
}
