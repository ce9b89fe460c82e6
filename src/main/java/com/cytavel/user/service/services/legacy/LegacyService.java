package com.cytavel.user.service.services.legacy;

/**
 * The user module's service for older user-module calls, handed out by {@code UserServices}; no caller in this
 * tree uses one of its members yet.
 */
public interface LegacyService {
}
