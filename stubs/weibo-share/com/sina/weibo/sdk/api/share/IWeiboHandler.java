// Stand-in for the old Weibo share SDK's IWeiboHandler (4.x, not served): receives the share outcome.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
