package com.cytavel.user.service.services.changemobile;

/**
 * User-module service for changing the account's mobile number, handed out by UserServices; the user module that implements it
 * registers it with the router. Nothing in this tree calls its members yet.
 */
public interface ChangeMobileService {
}
