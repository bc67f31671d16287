package com.cytavel.userbundle.remote.service.alipayauth

import com.cytavel.user.service.services.alipayauth.IAliPayAuthService

/** The user module's IAliPayAuthService: the interface declares no calls. */
class AliPayAuthServiceImpl : IAliPayAuthService
