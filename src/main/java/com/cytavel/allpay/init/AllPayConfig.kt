package com.cytavel.allpay.init

import retrofit2.Retrofit

/**
 * AllPay 配置类
 * 用于统一管理和配置 AllPay 相关的参数
 */
class AllPayConfig {
    var userInfoProvider: UserInfoProvider? = null

    var locationProvider: LocationProvider? = null

    /**
     * Every provider and callback is nullable and unset by default, so readers must null-check
     * each one.
     */
    var retrofit: Retrofit? = null

    var payCallbackRegistrar: PayCallbackRegistrar? = null

    var appId: String = ""

    var appSecret: String = ""

    /** The WeChat app id that WeChat Pay and mini-program pay register with. */
    var wxAppId: String = ""

    var userId: String = ""

    var cityCode: String = ""

    var adCode: String = ""

    var deviceId: String = ""

    var channelCode: String = ""

    var schemePayConfig: SchemePayConfig? = null

    var runtime: AllPayRuntime? = null

    var stringCallback: StringCallback? = null

    var imageLoader: ImageLoader? = null

    /**
     * Logging is on by default and must be switched off explicitly.
     */
    var loggingEnabled: Boolean = true

    var crossViewProvider: CrossViewProvider? = null

}
