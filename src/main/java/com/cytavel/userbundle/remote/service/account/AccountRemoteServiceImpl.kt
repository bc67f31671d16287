package com.cytavel.userbundle.remote.service.account

import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.user.service.services.account.IUserAccountService
import com.cytavel.user.service.services.account.userinfo.IUserInfoRemoteService

/** The signed-in user's account, as stored by the user accessor. */
class AccountRemoteServiceImpl : IUserAccountService {
    override fun getUserInfoRemoteService(): IUserInfoRemoteService =
        IUserInfoRemoteService { DBAccessor.getInstance().getUserAccessor().getUserGuid() }
}
