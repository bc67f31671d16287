package com.cytavel.user.service.services.alipayauth.model

/** The Alipay authorisation asked for. */
enum class CertScope {
    DEFAULT
}
