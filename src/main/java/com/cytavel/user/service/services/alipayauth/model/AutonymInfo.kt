package com.cytavel.user.service.services.alipayauth.model

/** A real-name check's outcome: certStatus 1 = verified. */
class AutonymInfo(var certStatus: Int = 0)
