package com.cytavel.user.service.services.coupon;

/**
 * The user module's service for the account's coupons, handed out by {@code UserServices}; no caller in this
 * tree uses one of its members yet.
 */
public interface CouponService {
}
