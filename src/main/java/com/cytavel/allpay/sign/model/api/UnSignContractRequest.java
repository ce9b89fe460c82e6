/*
 * Request body for the gateway's agreement-unsign action. It is a plain bean whose four string
 * fields start as null and are filled through the setters. The ActionValue, not any field, selects
 * the gateway action. The fields only describe the agreement being cancelled and carry no defaults
 * or checks.
 */
package com.cytavel.allpay.sign.model.api;

import com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel;
import com.cytavel.networking.http.core.ActionValue;

/**
 * Cancels the password-free agreement that SignContractRequest signed.
 */
@ActionValue("user.account.aliPayAgreementUnsign")
public class UnSignContractRequest extends BaseAllPayApiModel {

    private String businessType;
    private String actionOrigin;
    private String unsignReason;
    private String sceneType;

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getActionOrigin() {
        return actionOrigin;
    }

    public void setActionOrigin(String actionOrigin) {
        this.actionOrigin = actionOrigin;
    }

    public String getUnsignReason() {
        return unsignReason;
    }

    public void setUnsignReason(String unsignReason) {
        this.unsignReason = unsignReason;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }
}
