// Stand-in for WMRouter (com.sankuai.waimai.router, not served by any registry): the callback a handler or
// interceptor calls when it is done with a request.
package com.sankuai.waimai.router.core;

public interface UriCallback {
    /** Not handled here: pass the request on to the next handler. */
    void onNext();

    /** Handled, with a result code (UriResult). */
    void onComplete(int resultCode);
}
