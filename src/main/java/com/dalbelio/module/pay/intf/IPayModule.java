/*
 * Entry-point contract of the payment module. Payment starts from a PayProData or a URL, and
 * results go either to an IPayCallback or to an IPayPreOrder hook. sendPreOrderResult feeds a
 * pre-order response obtained elsewhere back in, selected by a PayType value.
 */
package com.dalbelio.module.pay.intf;

import com.dalbelio.module.pay.data.PayProData;

public interface IPayModule {

    void init();

    /**
     * 注册支付模块必须的参数
     *
     * @param channelId 渠道号
     * @param appName   app的名字
     * @param version   当前app的版本号
     */
    void registerParam(String channelId, String appName, String version);

    /**
     * 支付发起
     */
    void doPay(PayProData payProData, IPayCallback callBack);

    /**
     * 支付发起
     */
    void doPay(PayProData payProData, IPayPreOrder preOrder);

    /**
     * 支付发起
     */
    void doPay(String url, IPayCallback callback);

    /**
     * 支付发起
     */
    void doPay(String url, IPayPreOrder iPayPreOrder);

    void registerTokenKey(String encrypt, String ticket);

    void sendPreOrderResult(int type, String result, IPayCallback callback);

    void destroy();

}
