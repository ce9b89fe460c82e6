/*
 * Channel and String amount of the combined part of a payment, referenced from AggregateData.
 */
package com.cytavel.allpay.paycomponent.model.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class CombinedWithData implements Serializable {

    private String channel;
    private String amount;

}
