package com.cytavel.user.service.services.state;

/**
 * The user module's service for real-name (autonym) state of the signed-in account, handed out by {@code UserServices}; no caller in this
 * tree uses one of its members yet.
 */
public interface AutonymService {
}
