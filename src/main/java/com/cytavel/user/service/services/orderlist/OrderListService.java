package com.cytavel.user.service.services.orderlist;

/**
 * The user module's service for the account's order list, handed out by {@code UserServices}; no caller in this
 * tree uses one of its members yet.
 */
public interface OrderListService {
}
