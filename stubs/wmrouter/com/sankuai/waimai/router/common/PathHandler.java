// Stand-in for WMRouter (com.sankuai.waimai.router): a table from a path to its target (an Activity class, an
// Activity class name or a UriHandler), filled by the program's register calls. A request matches when its
// path is in the table and its scheme and host are empty or the root's own.
package com.sankuai.waimai.router.common;

import android.app.Activity;
import android.text.TextUtils;

import com.sankuai.waimai.router.activity.ActivityClassHandler;
import com.sankuai.waimai.router.activity.ActivityClassNameHandler;
import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriHandler;
import com.sankuai.waimai.router.core.UriInterceptor;
import com.sankuai.waimai.router.core.UriRequest;

import java.util.LinkedHashMap;
import java.util.Map;

public class PathHandler extends UriHandler {
    private final String scheme;
    private final String host;
    private final Map<String, UriHandler> table = new LinkedHashMap<>();

    public PathHandler(String scheme, String host) {
        this.scheme = scheme == null ? "" : scheme;
        this.host = host == null ? "" : host;
    }

    @SuppressWarnings("unchecked")
    public void register(String path, Object target, UriInterceptor... interceptors) {
        UriHandler handler;
        if (target instanceof UriHandler) {
            handler = (UriHandler) target;
        } else if (target instanceof Class && Activity.class.isAssignableFrom((Class<?>) target)) {
            handler = new ActivityClassHandler((Class<? extends Activity>) target);
        } else if (target instanceof String) {
            handler = new ActivityClassNameHandler((String) target);
        } else {
            Debugger.fatal("cannot route " + path + " to " + target);
            return;
        }
        for (UriInterceptor interceptor : interceptors) {
            handler.addInterceptor(interceptor);
        }
        // A repeated path silently replaces the earlier target, and an empty path maps to "/",
        // whereas WMRouter's PathHandler reports a repeat through Debugger.fatal and skips an
        // empty path.
        table.put(normalize(path), handler);
    }

    private static String normalize(String path) {
        if (TextUtils.isEmpty(path)) {
            return "/";
        }
        return path.startsWith("/") ? path : "/" + path;
    }

    private UriHandler find(UriRequest request) {
        String s = request.getUri().getScheme();
        String h = request.getUri().getHost();
        if (!TextUtils.isEmpty(s) && !s.equals(scheme)) {
            return null;
        }
        if (!TextUtils.isEmpty(h) && !h.equals(host)) {
            return null;
        }
        return table.get(normalize(request.getUri().getPath()));
    }

    @Override
    protected boolean shouldHandle(UriRequest request) {
        return find(request) != null;
    }

    @Override
    protected void handleInternal(UriRequest request, UriCallback callback) {
        find(request).handle(request, callback);
    }
}
