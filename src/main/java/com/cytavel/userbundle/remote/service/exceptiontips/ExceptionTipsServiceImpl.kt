package com.cytavel.userbundle.remote.service.exceptiontips

import com.cytavel.user.service.services.exceptiontips.IExceptionTipsService

/** The user module's account exception tips (nothing calls into it yet). */
class ExceptionTipsServiceImpl : IExceptionTipsService
