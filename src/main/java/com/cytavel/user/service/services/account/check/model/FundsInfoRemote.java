/*
 * Account check result holding account and cert status; Lombok @Data generates its accessors and
 * equality.
 */
package com.cytavel.user.service.services.account.check.model;

import lombok.Data;

@Data
public class FundsInfoRemote {
    private int accountStatus;
    private int certStatus;
    private boolean newUserByOrder;//是否是新用户
    private boolean freezeReturnFault;//退款是否失败
}
