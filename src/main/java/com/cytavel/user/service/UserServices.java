/*
 * Single entry point through which other modules reach each user-module sub-service, such as
 * account, login, medal, coupon, message and order list. An implementation is registered with the
 * router and fetched through UserServiceLoader.getUserService, so callers hold only this interface
 * and the sub-service interfaces.
 */
package com.cytavel.user.service;

import com.cytavel.user.service.services.account.AccountService;
import com.cytavel.user.service.services.alipayauth.AlipayAuthService;
import com.cytavel.user.service.services.state.AutonymService;
import com.cytavel.user.service.services.changemobile.ChangeMobileService;
import com.cytavel.user.service.services.coupon.CouponService;
import com.cytavel.user.service.services.findaccount.FindAccountService;
import com.cytavel.user.service.services.legacy.LegacyService;
import com.cytavel.user.service.services.login.LoginService;
import com.cytavel.user.service.services.medal.MedalService;
import com.cytavel.user.service.services.message.MessageService;
import com.cytavel.user.service.services.orderlist.OrderListService;
import com.cytavel.user.service.services.verification.VerificationService;

public interface UserServices {

    /**
     * AccountService covers login state, user info, account config, the login and web-page flows,
     * and the login callbacks.
     */
    AccountService getAccountService();

    LoginService getLoginService();

    MedalService getMedalService();

    AlipayAuthService getAlipayAuthService();

    AutonymService getAutonymService();

    VerificationService getVerificationService();

    CouponService getCouponService();

    @Deprecated
    LegacyService getLegacyService();

    OrderListService getOrderListService();

    MessageService getMessageService();

    ChangeMobileService getChangeMobileService();

    FindAccountService getFindAccountService();
}
