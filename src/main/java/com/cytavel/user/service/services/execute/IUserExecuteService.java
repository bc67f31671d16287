package com.cytavel.user.service.services.execute;

/** Actions the user module carries out for others. */
public interface IUserExecuteService {
}
