/*
 * Serializable bean pairing an order guid with the password-free amount of that order, kept as a
 * String.
 */
package com.cytavel.allpay.paycomponent.model.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrdersData implements Serializable {

    private String guid;
    //订单免密支持金额
    private String amount;


}
