package com.cytavel.userbundle.remote.service.views

import com.cytavel.user.service.services.views.IUserViewService

/** The user module's IUserViewService: the interface declares no calls. */
class ViewServiceImpl : IUserViewService
