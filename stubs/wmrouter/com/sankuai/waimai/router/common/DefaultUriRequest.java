// Stand-in for WMRouter (com.sankuai.waimai.router): a request that starts an Activity, with Intent extras,
// flags, a request code and an optional IntentStarter held as request fields.
package com.sankuai.waimai.router.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.sankuai.waimai.router.activity.IntentStarter;
import com.sankuai.waimai.router.components.RouterComponents;
import com.sankuai.waimai.router.core.OnCompleteListener;
import com.sankuai.waimai.router.core.UriRequest;

import java.io.Serializable;
import java.util.HashMap;

public class DefaultUriRequest extends UriRequest {

    public DefaultUriRequest(Context context, Uri uri) {
        super(context, uri);
    }

    public DefaultUriRequest(Context context, String uri) {
        super(context, uri);
    }

    public DefaultUriRequest(Context context, String uri, HashMap<String, Object> extra) {
        super(context, uri, extra);
    }

    private Bundle extras() {
        Bundle extras = getField(Bundle.class, RouterComponents.FIELD_INTENT_EXTRA);
        if (extras == null) {
            extras = new Bundle();
            putField(RouterComponents.FIELD_INTENT_EXTRA, extras);
        }
        return extras;
    }

    public DefaultUriRequest putExtra(String key, String value) {
        extras().putString(key, value);
        return this;
    }

    public DefaultUriRequest putExtra(String key, int value) {
        extras().putInt(key, value);
        return this;
    }

    public DefaultUriRequest putExtra(String key, long value) {
        extras().putLong(key, value);
        return this;
    }

    public DefaultUriRequest putExtra(String key, double value) {
        extras().putDouble(key, value);
        return this;
    }

    public DefaultUriRequest putExtra(String key, boolean value) {
        extras().putBoolean(key, value);
        return this;
    }

    public DefaultUriRequest putExtra(String key, Serializable value) {
        extras().putSerializable(key, value);
        return this;
    }

    public DefaultUriRequest putExtras(Bundle bundle) {
        if (bundle != null) {
            extras().putAll(bundle);
        }
        return this;
    }

    public DefaultUriRequest setIntentFlags(int flags) {
        putField(RouterComponents.FIELD_START_ACTIVITY_FLAGS, flags);
        return this;
    }

    public DefaultUriRequest activityRequestCode(int requestCode) {
        putField(RouterComponents.FIELD_REQUEST_CODE, requestCode);
        return this;
    }

    public DefaultUriRequest setIntentStarter(IntentStarter starter) {
        putField(RouterComponents.FIELD_INTENT_STARTER, starter);
        return this;
    }

    @Override
    public DefaultUriRequest onComplete(OnCompleteListener listener) {
        super.onComplete(listener);
        return this;
    }
}
