/*
 * Serializable holder for one transaction serial string, which HybirdOrderBean nests as its order
 * info.
 */
package com.cytavel.allpay.hybirdPay.model.entity;

import java.io.Serializable;

public class PayOderInfoModel implements Serializable {

    private String transactionSn;

    public String getTransactionSn() {
        return transactionSn;
    }

    public void setTransactionSn(String transactionSn) {
        this.transactionSn = transactionSn;
    }
}
