package com.cytavel.networking.http.core.callback

/** 未登录或token过期回调 */
interface LoginExpiredCallback : BaseCallback {
    /**
     * 未登录或token过期
     */
    fun notLoginOrTokenInvalid()
}
