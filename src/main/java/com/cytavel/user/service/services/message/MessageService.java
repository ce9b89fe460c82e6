package com.cytavel.user.service.services.message;

/**
 * The user module's service for the account's messages, handed out by {@code UserServices}; no caller in this
 * tree uses one of its members yet.
 */
public interface MessageService {
}
