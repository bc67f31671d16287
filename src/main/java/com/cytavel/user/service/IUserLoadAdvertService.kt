package com.cytavel.user.service

/** The user module's work after the home page's ads have loaded. */
interface IUserLoadAdvertService {
    fun afterLoadAdvert()
}
