// Stand-in for WMRouter (com.sankuai.waimai.router): one routing request, a Context and a Uri plus typed
// fields that handlers read and write.
package com.sankuai.waimai.router.core;

import android.content.Context;
import android.net.Uri;

import com.sankuai.waimai.router.Router;

import java.util.HashMap;
import java.util.Map;

public class UriRequest {
    private final Context context;
    private Uri uri;
    private final HashMap<String, Object> fields;
    private OnCompleteListener onCompleteListener;

    public UriRequest(Context context, Uri uri) {
        this(context, uri, new HashMap<String, Object>());
    }

    public UriRequest(Context context, String uri) {
        this(context, Uri.parse(uri == null ? "" : uri));
    }

    public UriRequest(Context context, String uri, HashMap<String, Object> extra) {
        this(context, Uri.parse(uri == null ? "" : uri), extra);
    }

    public UriRequest(Context context, Uri uri, HashMap<String, Object> extra) {
        this.context = context;
        this.uri = uri == null ? Uri.EMPTY : uri;
        this.fields = extra == null ? new HashMap<String, Object>() : extra;
    }

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public boolean hasField(String key) {
        return fields.containsKey(key);
    }

    public <T> T getField(Class<T> type, String key) {
        return getField(type, key, null);
    }

    public <T> T getField(Class<T> type, String key, T defaultValue) {
        Object value = fields.get(key);
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        return defaultValue;
    }

    public UriRequest putField(String key, Object value) {
        if (key != null && value != null) {
            fields.put(key, value);
        }
        return this;
    }

    public UriRequest putFieldIfAbsent(String key, Object value) {
        if (key != null && value != null && !fields.containsKey(key)) {
            fields.put(key, value);
        }
        return this;
    }

    public UriRequest onComplete(OnCompleteListener listener) {
        this.onCompleteListener = listener;
        return this;
    }

    public OnCompleteListener getOnCompleteListener() {
        return onCompleteListener;
    }

    /** Dispatches this request through the root handler given to Router.init. */
    public void start() {
        Router.startUri(this);
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
