package com.cytavel.userbundle.remote.clip

import com.cytavel.user.service.services.clip.IPinCodeService

/** The user module's clipboard pin codes (nothing calls into it yet). */
class PinCodeServiceImpl : IPinCodeService
