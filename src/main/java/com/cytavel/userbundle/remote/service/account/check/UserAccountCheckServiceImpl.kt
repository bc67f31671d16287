package com.cytavel.userbundle.remote.service.account.check

import com.cytavel.user.service.services.account.check.IUserAccountCheckService

/** The user module's account checks (nothing calls into it yet). */
class UserAccountCheckServiceImpl : IUserAccountCheckService
