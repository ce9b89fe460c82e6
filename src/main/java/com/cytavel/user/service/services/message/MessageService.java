package com.cytavel.user.service.services.message;

/**
 * User-module service for the user's message centre, handed out by UserServices; the user module that implements it
 * registers it with the router. Nothing in this tree calls its members yet.
 */
public interface MessageService {
}
