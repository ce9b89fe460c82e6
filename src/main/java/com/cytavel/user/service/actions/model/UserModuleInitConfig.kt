/*
 * Holds the user module's setup options: switches for AliPay one-tap login, third-party one-tap
 * authorization and the login-problem header view; strings for the code-login action, protocol
 * link, tracking suffix and business identity; and a push badge switch. It is Serializable.
 */
package com.cytavel.user.service.actions.model

import java.io.Serializable

class UserModuleInitConfig(
    /*是否使用支付宝一件登录*/
    var useAliPayLogin: Boolean? = true,
    /*是否使用第三方一键授权登陆*/
    var useThirdPartyAuthLogin: Boolean? = true,
    /*是否使用登陆问题的顶部视图*/
    var useLoginProblemView: Boolean? = true,
    /*验证码登陆方式打开登陆页面*/
    var verificationCodeLoginAction: String? = "",
    /*登陆协议*/
    var loginProtocolLink: String? = "",
    /*埋点后缀*/
    var loginTrackSuffix: String? = "",
    /*业务身份*/
    var systemCode: String? = "",
    /*消息推送角标*/
    var showMessageBadger: Boolean? = true
): Serializable
