// Stand-in for the old Weibo share SDK's SendMultiMessageToWeiboRequest (4.x, not served): one share
// request, the served WeiboMultiMessage under a transaction id.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
