package com.cytavel.user.service.services.coupon;

/** The user's coupons. */
public interface ICouponService {
}
