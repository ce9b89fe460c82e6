/*
 * Pulls the two fields the pay flow reads out of payV2's raw map; memo is not kept.
 */
package com.dalbelio.module.pay.data;

import java.util.Map;

/**
 * The map that the Alipay SDK's payV2 returns: resultStatus, result and memo.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null rather than throwing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
