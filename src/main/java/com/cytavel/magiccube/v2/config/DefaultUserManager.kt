/*
 * Fallback LoginProvider with no real account: it always reports logged in, returns an empty token
 * and phone, and calls onLoginSuccess at once on each callback.
 */
package com.cytavel.magiccube.v2.config

import com.cytavel.magiccube.v2.net.request.MagicRequest

/**
 * 默认实现
 * 这里是没有用户登录相关信息的
 */

class DefaultUserManager : LoginProvider {
    /**
     * Uses the ticket of a newly created MagicRequest, or an empty string when that ticket is
     * null.
     */
    override fun getUserId(): String = MagicRequest().ticket ?: ""

    override fun getToken(): String = ""

    override fun getPhone(): String = ""

    override fun isLoggedIn(): Boolean = true

    override fun addLoginCallback(callback: LoginProvider.LoginCallback) {
        callback.onLoginSuccess()
    }
}
