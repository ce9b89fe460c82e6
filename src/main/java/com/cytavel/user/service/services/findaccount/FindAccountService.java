package com.cytavel.user.service.services.findaccount;

/**
 * User-module service for finding a lost account, handed out by UserServices; the user module that implements it
 * registers it with the router. Nothing in this tree calls its members yet.
 */
public interface FindAccountService {
}
