package com.cytavel.userbundle.remote.service.bankdeposiit

import com.cytavel.user.service.services.deposit.IUserDepositService

/** The user module's bank deposit service (nothing calls into it yet). */
class BankDepositServiceImpl : IUserDepositService
