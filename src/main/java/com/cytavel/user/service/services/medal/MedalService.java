package com.cytavel.user.service.services.medal;

/**
 * User-module service for the user's medals, handed out by UserServices; the user module that implements it
 * registers it with the router. Nothing in this tree calls its members yet.
 */
public interface MedalService {
}
