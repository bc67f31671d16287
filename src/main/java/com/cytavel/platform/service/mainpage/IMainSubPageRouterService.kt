package com.cytavel.platform.service.mainpage

/** The router's service for the main page's sub pages (the bottom tabs opened by route). */
interface IMainSubPageRouterService
