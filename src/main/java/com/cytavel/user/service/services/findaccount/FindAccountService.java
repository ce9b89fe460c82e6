package com.cytavel.user.service.services.findaccount;

/**
 * The user module's service for finding a lost account, handed out by {@code UserServices}; no caller in this
 * tree uses one of its members yet.
 */
public interface FindAccountService {
}
