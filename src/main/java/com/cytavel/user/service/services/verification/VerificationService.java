package com.cytavel.user.service.services.verification;

/**
 * User-module service for verification codes, handed out by UserServices; the user module that implements it
 * registers it with the router. Nothing in this tree calls its members yet.
 */
public interface VerificationService {
}
