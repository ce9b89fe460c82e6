/*
 * A read-only holder of the WeChat pre-order answer: the order identity, plus the app, merchant,
 * prepay, nonce, timestamp, packValue and signature values the PayReq is built from. It has no
 * setters, so binding by field name is the only way these fields are filled.
 */
package com.dalbelio.module.pay.data;

/**
 * The WeChat pre-order answer; WXPreOrder fills it from the answer's data by field name and builds
 * the PayReq from it.
 */
public class WXPayData {

    private String orderId;
    private String order;
    private boolean noPay;
    private String appId;
    private String mchId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String packValue;
    private String paySign;

    public String getOrderId() {
        return orderId;
    }

    public String getOrder() {
        return order;
    }

    public boolean isNoPay() {
        return noPay;
    }

    public String getAppId() {
        return appId;
    }

    public String getMchId() {
        return mchId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackValue() {
        return packValue;
    }

    public String getPaySign() {
        return paySign;
    }
}
