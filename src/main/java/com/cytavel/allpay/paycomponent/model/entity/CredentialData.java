/*
 * Serializable Lombok bean holding a method, a params string and a url, with no logic.
 */
package com.cytavel.allpay.paycomponent.model.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class CredentialData implements Serializable {

    private String method;
    private String params;
    private String url;

}
