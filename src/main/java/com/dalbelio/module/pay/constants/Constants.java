/*
 * Shared string constants. FINISH_TAG is the local broadcast action that BasePreOrder sends to
 * close the payment detail page.
 */
package com.dalbelio.module.pay.constants;

public class Constants {

    //微信的app_id
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String FINISH_TAG = "com.dalbelio.paymoudle.detail.finish";
    public static final String PAY_FINISH_ACTION = "com.dalbelio.paymoudle.pay.finish";

}
