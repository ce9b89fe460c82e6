package com.cytavel.user.service.services.alipayauth;

/**
 * The user module's service for Alipay authorisation of the signed-in account, handed out by {@code UserServices}; no caller in this
 * tree uses one of its members yet.
 */
public interface AlipayAuthService {
}
