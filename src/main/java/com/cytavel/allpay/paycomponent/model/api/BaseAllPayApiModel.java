/*
 * Extends BaseRequest with a currentSdkOS text field that each new instance starts as "Android"
 * until the setter replaces it.
 */
package com.cytavel.allpay.paycomponent.model.api;

import com.cytavel.networking.http.core.BaseRequest;

public class BaseAllPayApiModel extends BaseRequest {
    private String currentSdkOS = "Android";

    public BaseAllPayApiModel() {
    }

    public String getCurrentSdkOS() {
        return this.currentSdkOS;
    }

    public void setCurrentSdkOS(String currentSdkOS) {
        this.currentSdkOS = currentSdkOS;
    }
}
