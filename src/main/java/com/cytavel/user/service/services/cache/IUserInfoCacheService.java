package com.cytavel.user.service.services.cache;

/** The cached user info (registered by the user module; nothing calls into it yet). */
public interface IUserInfoCacheService {
}
