/*
 * Read-only access to basic user profile fields, all returned as strings.
 */
package com.cytavel.user.service.services.account.userinfo;

public interface UserInfoProvider {

    String getUserName();

    String getUserPhone();

    String getUserAvatar();

    String getUserIdCard();
}
