/*
 * Wraps the single string returned by the auth info request.
 */
package com.cytavel.user.service.services.alipay.request.model;

import lombok.Data;

@Data
public class AuthInfoRemote {
    private String infoStr;
}
