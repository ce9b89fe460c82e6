package com.cytavel.user.service.services.account.userinfo.model.entity

import java.io.Serializable

/**
 * 用户授权码相关信息
 */
data class UserAuthCodeInfo(
    val authorizedCopy: String? = "",
    val accessToken: String? = ""
) : Serializable
