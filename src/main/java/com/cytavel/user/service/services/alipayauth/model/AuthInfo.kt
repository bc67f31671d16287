package com.cytavel.user.service.services.alipayauth.model

/** What an Alipay authorisation granted: the auth code the server certifies with. */
class AuthInfo(var authCode: String? = null)
