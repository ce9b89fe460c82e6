/*
 * Holds an order ID and an order info string; Jackson skips unknown JSON properties when binding
 * it.
 */
package com.cytavel.allpay.paycomponent.model.entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown=true)
public class BalanceData {

    private String orderInfo;

    private String orderId;

}
