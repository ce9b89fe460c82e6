package com.cytavel.user.service.services.medal;

/**
 * The user module's service for the account's medals, handed out by {@code UserServices}; no caller in this
 * tree uses one of its members yet.
 */
public interface MedalService {
}
