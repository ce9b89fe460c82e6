package com.dalbelio.module.pay.data;

/**
 * 支付种类
 */
public interface PayType {

    /**
     * 聚合
     */
    int ALLPAY = 0;
    /**
     * 微信
     */
    int WXPAY = 1;
    /**
     * 支付宝
     */
    int ALIPAY = 2;

}
