// Stand-in for WMRouter (com.sankuai.waimai.router): runs before a handler; calls onNext to let the request
// through or onComplete to end it.
package com.sankuai.waimai.router.core;

public interface UriInterceptor {
    void intercept(UriRequest request, UriCallback callback);
}
