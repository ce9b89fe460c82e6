package com.cytavel.user.service.services.account.userinfo.model.entity

import java.io.Serializable

/**
 * The account's authorisation result handed to AccountAuthCallback observers.
 */
class AccountAuthInfo : Serializable
