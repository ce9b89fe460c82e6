/*
 * Result codes passed to IPayCallback.onPayResult and onPreFailure. Zero means success and
 * negatives are failures; AliPreOrder maps Alipay resultStatus strings onto them.
 */
package com.dalbelio.module.pay.intf;

public interface IPayResultCode {

    /**
     * 成功
     */
    int CODE_OK = 0;

    /**
     * 一般错误
     */
    int CODE_COMM = -1;
    /**
     * 用户取消
     */
    int CODE_USER_CANCEL = -2;
    /**
     * 发送失败
     */
    int CODE_SENT_FAILED = -3;
    /**
     * 权限不足
     */
    int CODE_AUTH_DENIED = -4;
    /**
     * 不支持
     */
    int CODE_UNSUPPORT = -5;
    /**
     * 正在处理中，支付宝使用
     */
    int CODE_PROCESSING = -6;
    /**
     * 网络连接出错
     */
    int CODE_NETWORK = -7;
    /**
     * 其它
     */
    int CODE_OTHER = -8;

}
