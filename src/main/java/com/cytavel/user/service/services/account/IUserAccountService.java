package com.cytavel.user.service.services.account;

import com.cytavel.user.service.services.account.userinfo.IUserInfoRemoteService;

/** The signed-in user's account. */
public interface IUserAccountService {

    IUserInfoRemoteService getUserInfoRemoteService();
}
