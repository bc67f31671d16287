package com.cytavel.user.service.services.deposit;

/** The user's bank deposit (registered by the user module; nothing calls into it yet). */
public interface IUserDepositService {
}
