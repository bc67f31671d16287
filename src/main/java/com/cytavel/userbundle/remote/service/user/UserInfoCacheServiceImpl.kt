package com.cytavel.userbundle.remote.service.user

import com.cytavel.user.service.services.cache.IUserInfoCacheService

/** The user module's user info cache (nothing calls into it yet). */
class UserInfoCacheServiceImpl : IUserInfoCacheService
