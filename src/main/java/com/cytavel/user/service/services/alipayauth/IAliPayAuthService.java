package com.cytavel.user.service.services.alipayauth;

/** Alipay authorisation of the user. */
public interface IAliPayAuthService {
}
