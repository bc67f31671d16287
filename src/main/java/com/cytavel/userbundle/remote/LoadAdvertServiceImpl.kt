package com.cytavel.userbundle.remote

import com.cytavel.user.service.IUserLoadAdvertService

/** The user module's hook after the home page's ads have loaded: none of its work waits for them here. */
class LoadAdvertServiceImpl : IUserLoadAdvertService {
    override fun afterLoadAdvert() {
    }
}
