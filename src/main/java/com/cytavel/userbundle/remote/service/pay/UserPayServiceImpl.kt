package com.cytavel.userbundle.remote.service.pay

import com.cytavel.user.service.services.pay.IPayService

/** The user module's payment service (nothing calls into it yet). */
class UserPayServiceImpl : IPayService
