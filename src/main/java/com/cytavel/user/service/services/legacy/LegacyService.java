package com.cytavel.user.service.services.legacy;

/**
 * User-module service for older user-module entry points, handed out by UserServices; the user module that implements it
 * registers it with the router. Nothing in this tree calls its members yet.
 */
public interface LegacyService {
}
