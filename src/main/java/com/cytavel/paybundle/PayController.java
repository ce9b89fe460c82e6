/*
 * Contract between the web page's pay bridge and a payment implementation. Three set-up calls feed
 * the data each pay needs, and pay reports through PayCallback; in DefaultPayController,
 * onPayStart precedes onPayResult.
 */
package com.cytavel.paybundle;

import com.cytavel.paybundle.model.entity.HBPayData;

/**
 * Pays an order of the web page ("Pay" bridge) through the CarKey pay module: credentials, location and
 * server set-up first, then one payment per call with its start and result reported to the callback.
 */
public interface PayController {

    void setCredentials(String token, String userGuid);

    void setLocationInfo(String cityCode, String adCode, String systemCode);

    void setSandbox(boolean sandbox);

    void initPayConfig(String apiAddress, String version, String channel);

    void pay(HBPayData payData, PayCallback callback);

    interface PayCallback {
        void onPayStart();

        /** payStatus 0 is paid; any other value is a failure, with the module's code. */
        void onPayResult(int payStatus, String message);
    }
}
