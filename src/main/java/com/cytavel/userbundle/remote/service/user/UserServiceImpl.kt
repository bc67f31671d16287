package com.cytavel.userbundle.remote.service.user

import com.cytavel.user.service.services.execute.IUserExecuteService

/** The user module's IUserExecuteService: the interface declares no calls. */
class UserServiceImpl : IUserExecuteService
