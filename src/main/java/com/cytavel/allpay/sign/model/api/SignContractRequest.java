/*
 * Request model for signing an agreement: a bag of string parameters plus one confirmation flag.
 * Every field starts as null or false and is filled through its setter before the request is sent.
 */
package com.cytavel.allpay.sign.model.api;

import com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel;
import com.cytavel.networking.http.core.ActionValue;

@ActionValue("user.account.aliPayAgreementSign")
public class SignContractRequest extends BaseAllPayApiModel {

    private String paySignOrderNo;
    /**
     * Kept as a String rather than a boolean, so callers pass the textual value the receiving side
     * expects.
     */
    private String useSDK;
    private String actionOrigin;
    private String creditModel;
    private String signChannel;
    private String businessType;
    private String aliPayReturnUrl;
    private String sceneType;
    private String memo;
    /**
     * Defaults to false until setConfirmed is called.
     */
    private boolean checkConfirmed;

    public String getPaySignOrderNo() {
        return paySignOrderNo;
    }

    public void setPaySignOrderNo(String paySignOrderNo) {
        this.paySignOrderNo = paySignOrderNo;
    }

    public String getUseSDK() {
        return useSDK;
    }

    public void setUseSDK(String useSDK) {
        this.useSDK = useSDK;
    }

    public String getActionOrigin() {
        return actionOrigin;
    }

    public void setActionOrigin(String actionOrigin) {
        this.actionOrigin = actionOrigin;
    }

    public String getCreditModel() {
        return creditModel;
    }

    public void setCreditModel(String creditModel) {
        this.creditModel = creditModel;
    }

    public String getSignChannel() {
        return signChannel;
    }

    public void setSignChannel(String signChannel) {
        this.signChannel = signChannel;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getAliPayReturnUrl() {
        return aliPayReturnUrl;
    }

    public void setAliPayReturnUrl(String aliPayReturnUrl) {
        this.aliPayReturnUrl = aliPayReturnUrl;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Writes checkConfirmed even though the setter's name drops the check prefix, so the setter
     * and getter names do not form a single bean property name; read the value back through
     * isCheckConfirmed.
     */
    public void setConfirmed(boolean confirmed) {
        this.checkConfirmed = confirmed;
    }

    public boolean isCheckConfirmed() {
        return checkConfirmed;
    }

}
