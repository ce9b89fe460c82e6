// Stand-in for WMRouter (com.sankuai.waimai.router): the root handler that an app builds with its scheme and
// host. Its first child is the path table (register); handlers added with addChildHandler come after it.
package com.sankuai.waimai.router.common;

import android.content.Context;

import com.sankuai.waimai.router.core.RootUriHandler;
import com.sankuai.waimai.router.core.UriInterceptor;

public class DefaultRootUriHandler extends RootUriHandler {
    private final String scheme;
    private final String host;
    private final PathHandler pathHandler;

    public DefaultRootUriHandler(Context context) {
        this(context, "", "");
    }

    public DefaultRootUriHandler(Context context, String scheme, String host) {
        super(context);
        this.scheme = scheme == null ? "" : scheme;
        this.host = host == null ? "" : host;
        pathHandler = new PathHandler(this.scheme, this.host);
        // The only built-in child here; WMRouter's root also adds handlers for annotated pages and
        // regex routes, and a fallback that starts the URI as an implicit Intent.
        addChildHandler(pathHandler);
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    /**
     * Routes a path under this root's scheme and host to an Activity class, an Activity class name or a
     * UriHandler.
     */
    public DefaultRootUriHandler register(String path, Object target, UriInterceptor... interceptors) {
        pathHandler.register(path, target, interceptors);
        return this;
    }
}
