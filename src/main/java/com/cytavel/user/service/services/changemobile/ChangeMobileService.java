package com.cytavel.user.service.services.changemobile;

/**
 * The user module's service for changing the account's mobile number, handed out by {@code UserServices}; no caller in this
 * tree uses one of its members yet.
 */
public interface ChangeMobileService {
}
