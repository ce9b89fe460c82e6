// Stand-in for the old Weibo share SDK's BaseResponse (4.x, not served): the outcome the Weibo client
// hands back (ERR_OK, ERR_CANCEL, ERR_FAIL).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;
    public static final int ERR_FAIL = 2;

    public int errCode;
    public String errMsg;
    public String transaction;
}
