/*
 * Status values exposed as implicitly public static final interface constants.
 */
package com.cytavel.user.service.services.account.userinfo.constant;

public interface UserInfoConstants {
    int STATUS_NONE = 0;
    int STATUS_ACTIVE = 1;
}
