// Stand-in for WMRouter (com.sankuai.waimai.router): told once a request is finished.
package com.sankuai.waimai.router.core;

public interface OnCompleteListener {
    void onSuccess(UriRequest request);

    void onError(UriRequest request, int resultCode);
}
