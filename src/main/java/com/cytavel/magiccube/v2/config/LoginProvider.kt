package com.cytavel.magiccube.v2.config

/**
 * Gives access to login state and user identity for the host app.
 */
interface LoginProvider {

    fun getToken2(): String
    fun getUserId(): String
    fun getPhone(): String
    fun isLoggedIn(): Boolean
    fun addLoginCallback(callback: LoginCallback)

    interface LoginCallback {
        fun onLoginSuccess()
        fun onLoginFailed()
    }
}
