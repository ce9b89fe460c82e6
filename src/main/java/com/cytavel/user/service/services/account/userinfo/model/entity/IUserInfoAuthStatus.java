/*
 * Authorization result codes: zero for success, 1001 and 1002 for failures.
 */
package com.cytavel.user.service.services.account.userinfo.model.entity;

public interface IUserInfoAuthStatus {
    int AUTH_CODE_SUCCESS = 0;
    int AUTH_CODE_USER_REFUSE = 1001;
    int AUTH_CODE_AUTH_FIAL = 1002;
}
