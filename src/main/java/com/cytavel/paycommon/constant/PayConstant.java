/*
 * Collects integer result codes, Chinese user-facing messages, channel status strings and action
 * names used by the payment flow.
 */
package com.cytavel.paycommon.constant;

/**
 * 支付流程需要的常量
 */
public class PayConstant {
    /**
     * Client-side codes here are negative and run from -1001 to -1007, while positive codes such
     * as 4001, 4005 and 5000 sit alongside them.
     */
    public static final int HELLO_PAY_CODE_UNLOGIN = -1002;
    public static final int HELLO_PAY_CODE_INPROGRESS = -1004;
    public static final int HELLO_PAY_CODE_CANCEL = -1003;
    public static final int HELLO_PAY_CODE_FAILURE = -1001;

    /**
     * HELLO_PAY_NEED_ and HELLO_PAY_RESULT_ERROR_NO_CALLBACK_CODE share -1999, so a comparison
     * against -1999 cannot tell them apart.
     */
    public static final int HELLO_PAY_NEED_ = -1999;
    public static final int HELLO_PAY_RESULT_ERROR_NO_CALLBACK_CODE = -1999;
    public static final int HELLO_PAY_RESULT_CODE_DUPLICATE = 4001;//重复支付
    public static final int HELLO_PAY_EMPTY_CODE_CHANNEL = -1007;//通道为空

    /**
     * 订单金额数据异常
     */
    public static final String HELLO_PAY_MSG_NUM_ERROR = "订单金额输入异常";

    //通道为空
    public static final int HELLO_PAY_EMPTY_CODE_EMPTY = 4005;
    /**
     * Empty-channel text; two codes, -1007 and 4005, both carry the empty-channel label.
     */
    public static final String HELLO_PAY_MSG_EMPTY_CHANNEL = "当前没有可用的支付渠道";

    /**
     * 支付数据获取成功
     */
    public static final String CODE_CHANNEL_SUCCESS = "0";
    /**
     * 支付数据获取失败
     */
    public static final String CODE_CHANNEL_FAIL = "-1";

    public static final String HELLO_PAY_MSG_SUCCESS = "支付成功";

    public static final int HELLO_PAY_ACCOUNT_CODE_FAILURE = -1006;
    public static final int HELLO_PAY_GRANT_CODE_FAILURE = -1005;
    /**
     * Tells the developer to register the password-free pay Activity in the manifest; it sits
     * beside the grant failure code -1005.
     */
    public static final String HELLO_PAY_MSG_GRANT_FAIL = "请在注册清单文件中注册免密支付Activity";
    public static final String HELLO_PAY_MSG_ANDGRANT_FAIL = "支付并签约失败";

    public static final String HELLO_PAY_MSG_UNLOGIN = "用户未登录";
    public static final String HELLO_PAY_MSG_BOC_FAIL = "中国银行支付失败";
    public static final String HELLO_PAY_MSG_CMBC_FAIL = "民生银行支付失败";
    public static final String HELLO_PAY_MSG_ACCOUNT_FAIL = "余额查询失败";
    public static final String HELLO_PAY_MSG_BOC_PAY_CHECK = "支付结果确认中，如已支付请勿重试";
    public static final String HELLO_PAY_MSG_CANCEL = "已取消支付";

    /**
     * 微信支付相应key
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * The two action strings use different prefixes, so each must be matched by its own exact
     * value.
     */
    public static final String PAY_WX_MINI_PROGRAM_FINISH_ACTION = "com.cytavel.pay.wechat.miniprogram";

    public static final String PAY_FINISH_ACTION = "com.dalbelio.paymoudle.pay.finish";

    /**
     * The matching code, HELLO_SIGN_CODE_NOSUPPORT, is the int 5000, the same number as
     * AliPayResultCode's repeat status, which is a string.
     */
    public static final String HELLO_SIGN_MSG_NOSUPPORT = "暂不支持该签约渠道";
    //应用 不支持签约
    public static final int HELLO_SIGN_CODE_NOSUPPORT = 5000;
}
