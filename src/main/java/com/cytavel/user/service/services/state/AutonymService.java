package com.cytavel.user.service.services.state;

/**
 * User-module service for real-name (autonym) verification state, handed out by UserServices; the user module that implements it
 * registers it with the router. Nothing in this tree calls its members yet.
 */
public interface AutonymService {
}
