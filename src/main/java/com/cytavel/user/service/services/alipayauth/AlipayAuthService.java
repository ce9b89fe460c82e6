package com.cytavel.user.service.services.alipayauth;

/**
 * User-module service for Alipay authorisation of the user account, handed out by UserServices; the user module that implements it
 * registers it with the router. Nothing in this tree calls its members yet.
 */
public interface AlipayAuthService {
}
