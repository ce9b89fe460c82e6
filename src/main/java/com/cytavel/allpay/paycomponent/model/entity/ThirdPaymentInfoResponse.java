/*
 * Holds a single url read from JSON, with Jackson ignoring any other properties in it.
 */
package com.cytavel.allpay.paycomponent.model.entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown=true)
public class ThirdPaymentInfoResponse {

    private String url;

}
