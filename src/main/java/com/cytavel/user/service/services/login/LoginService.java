package com.cytavel.user.service.services.login;

/**
 * User-module service for login flow, handed out by UserServices; the user module that implements it
 * registers it with the router. Nothing in this tree calls its members yet.
 */
public interface LoginService {
}
