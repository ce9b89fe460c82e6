package com.cytavel.user.service.services.login;

/**
 * The user module's service for signing in and out, handed out by {@code UserServices}; no caller in this
 * tree uses one of its members yet.
 */
public interface LoginService {
}
