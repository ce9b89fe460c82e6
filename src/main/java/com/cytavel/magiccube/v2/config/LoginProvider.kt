/*
 * Host login state: token, user id, phone and login status. Callers register a callback to learn
 * when a login succeeds or fails.
 */
package com.cytavel.magiccube.v2.config

interface LoginProvider {

    fun getToken(): String
    fun getUserId(): String
    fun getPhone(): String
    fun isLoggedIn(): Boolean
    fun addLoginCallback(callback: LoginCallback)

    interface LoginCallback {
        fun onLoginSuccess()
        fun onLoginFailed()
    }
}
