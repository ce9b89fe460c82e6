/*
 * Serializable data holder for what a payment request returns: three text fields describe the
 * payment (type, source and numbers), and three channel payloads follow: an order info object, a
 * WX request model, and Ali data kept as plain text. It has no logic of its own, and every getter
 * returns exactly the reference its setter stored.
 */
package com.cytavel.allpay.hybirdPay.model.entity;

import com.cytavel.allpay.agentpay.paywx.model.entity.WXPayQuestModel;

import java.io.Serializable;

/**
 * 支付请求返回参数
 *
 */

public class HybirdOrderBean implements Serializable {

    private String payType;
    private String paySource;
    private String payNumbers;
    /**
     * Nested PayOderInfoModel is itself Serializable, so Java serialization of this bean also
     * writes the transaction serial it carries.
     */
    private PayOderInfoModel payOrderInfo;
    private WXPayQuestModel payWXData;
    private String payAliData;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }


    public String getPaySource() {
        return paySource;
    }

    public void setPaySource(String paySource) {
        this.paySource = paySource;
    }

    public String getPayNumbers() {
        return payNumbers;
    }

    public void setPayNumbers(String payNumbers) {
        this.payNumbers = payNumbers;
    }

    public PayOderInfoModel getPayOrderInfo() {
        return payOrderInfo;
    }

    public void setPayOrderInfo(PayOderInfoModel payOrderInfo) {
        this.payOrderInfo = payOrderInfo;
    }

    public WXPayQuestModel getPayWXData() {
        return payWXData;
    }

    public void setPayWXData(WXPayQuestModel payWXData) {
        this.payWXData = payWXData;
    }

    public String getPayAliData() {
        return payAliData;
    }

    public void setPayAliData(String payAliData) {
        this.payAliData = payAliData;
    }


}
