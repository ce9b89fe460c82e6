package com.cytavel.user.service.services.verification;

/**
 * The user module's service for verification codes, handed out by {@code UserServices}; no caller in this
 * tree uses one of its members yet.
 */
public interface VerificationService {
}
