/*
 * Mutable holder for one authorization code string handed to listeners.
 */
package com.cytavel.user.service.services.alipayauth.model

class AuthCode(var authCode:String)
