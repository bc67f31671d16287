package com.cytavel.user.service.services.account.check;

/** Checks on the signed-in account (registered by the user module; nothing calls into it yet). */
public interface IUserAccountCheckService {
}
