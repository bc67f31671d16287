package com.cytavel.userbundle.remote.service.coupon

import com.cytavel.user.service.services.coupon.ICouponService

/** The user module's ICouponService: the interface declares no calls. */
class CouponServiceImpl : ICouponService
