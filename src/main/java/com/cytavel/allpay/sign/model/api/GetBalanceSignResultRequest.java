/*
 * Request model that carries one user id and is tagged with an action value string. The user id is
 * set at construction and can be replaced through the setter.
 */
package com.cytavel.allpay.sign.model.api;

import com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel;
import com.cytavel.networking.http.core.ActionValue;

@ActionValue("com.alphapay.authSignQuery")
public class GetBalanceSignResultRequest extends BaseAllPayApiModel {

    private String userNewId;

    public GetBalanceSignResultRequest(String userNewId) {
        this.userNewId = userNewId;
    }

    public String getUserNewId() {
        return userNewId;
    }

    public void setUserNewId(String userNewId) {
        this.userNewId = userNewId;
    }
}
