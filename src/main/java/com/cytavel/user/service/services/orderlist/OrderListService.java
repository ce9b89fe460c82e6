package com.cytavel.user.service.services.orderlist;

/**
 * User-module service for the user's order list state, handed out by UserServices; the user module that implements it
 * registers it with the router. Nothing in this tree calls its members yet.
 */
public interface OrderListService {
}
