package com.cytavel.user.service.services.account.userinfo;

/** The signed-in user's details. */
public interface IUserInfoRemoteService {

    /** The user's guid, or null when signed out. */
    String getUserGuid();
}
