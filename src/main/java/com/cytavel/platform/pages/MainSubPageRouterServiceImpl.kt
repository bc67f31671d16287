package com.cytavel.platform.pages

import com.cytavel.platform.service.mainpage.IMainSubPageRouterService

/** Registered by ServiceInit_883b; the sub pages themselves are the route handlers of this package. */
class MainSubPageRouterServiceImpl : IMainSubPageRouterService
