/*
 * Account services: the user-info source, the security-password status check, and a guide dialog
 * that offers to set one.
 */
package com.cytavel.user.service.services.account;

import android.app.Dialog;
import android.content.Context;

import com.cytavel.user.service.services.account.userinfo.IUserInfoRemoteService;
import com.cytavel.user.service.services.account.userinfo.listener.OnGetSecurityPswStatusListener;

/** The signed-in user's account. */
public interface IUserAccountService {

    /**
     * The source of the signed-in user's guid.
     */
    IUserInfoRemoteService getUserInfoRemoteService();

    /**
     * Answers through the listener, with either the password status or an error code.
     */
    void checkSecurityPswStatus(OnGetSecurityPswStatusListener listener);

    /** Offers to set a security password. */
    Dialog getSetSecurityPSWGuideDialog(Context context);
}
