package com.cytavel.allpay.init

/**
 * 用户信息提供者接口
 * 用于提供用户ID和token等信息
 */
interface UserInfoProvider {
    /**
     * 获取用户ID
     * @return 用户ID
     */
    fun getUserId(): String

    /**
     * 获取用户token
     * @return 用户token
     */
    fun getUserToken(): String

    /**
     * 用户绑定的手机号
     */
    fun getUserPhone(): String
}
