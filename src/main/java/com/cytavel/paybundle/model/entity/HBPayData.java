/*
 * Plain holder with no logic: each field is read and written only through its getter and setter,
 * with nothing checked or copied. The map given to setParams is the same object that getParams
 * returns, so a caller's later changes to it show through here.
 */
package com.cytavel.paybundle.model.entity;

import java.util.Map;

/**
 * An order as the web page hands it to the "Pay" bridge: the pay server's address and action, the amount
 * shown, the chosen pay type (1 WeChat, 2 Alipay) and the order's parameters for the pre-order request.
 */
public class HBPayData {
    private String apiAddress;
    private String actionName;
    /**
     * The amount stays as the text it was set to; nothing here parses or checks it as a number.
     */
    private String amount;
    private int payType;
    private Map<String, Object> params;

    public String getApiAddress() {
        return apiAddress;
    }

    public void setApiAddress(String apiAddress) {
        this.apiAddress = apiAddress;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
