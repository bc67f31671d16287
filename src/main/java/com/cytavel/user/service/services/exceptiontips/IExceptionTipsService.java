package com.cytavel.user.service.services.exceptiontips;

/** Tips shown when an account is in an exception state (registered by the user module; nothing calls into it yet). */
public interface IExceptionTipsService {
}
