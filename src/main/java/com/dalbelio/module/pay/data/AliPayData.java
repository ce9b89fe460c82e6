/*
 * A read-only holder of the Alipay pre-order fields. It has no setters, so only binding by field
 * name fills it.
 */
package com.dalbelio.module.pay.data;

/**
 * The Alipay pre-order answer; AliPreOrder fills it from the answer's data by field name and hands
 * orderInfo to the Alipay SDK.
 */
public class AliPayData {

    private String orderId;
    private String order;
    private boolean noPay;
    private String orderInfo;

    public String getOrderId() {
        return orderId;
    }

    public String getOrder() {
        return order;
    }

    public boolean isNoPay() {
        return noPay;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
