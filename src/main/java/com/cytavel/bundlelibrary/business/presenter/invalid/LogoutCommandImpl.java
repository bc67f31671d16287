package com.cytavel.bundlelibrary.business.presenter.invalid;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytavel.dbbundle.accessor.DBAccessor;
import com.cytavel.dbbundle.accessor.inter.UserDBAccessor;
import com.cytavel.publicbundle.sp.SPHandle;

/**
 * Local logout: forgets the signed-in user (the stored login record and its token, ids and mobile;
 * the last login account stays for the login screen), drops the cached login info, tells the app
 * with the local broadcast {@link #ACTION_LOGOUT}, then calls back.
 */
public class LogoutCommandImpl implements LogoutCommand {

    public static final String ACTION_LOGOUT = "com.cytavel.logout.action";

    private final Context context;
    private final Callback callback;

    public LogoutCommandImpl(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void execute() {
        UserDBAccessor user = DBAccessor.getInstance().getUserAccessor();
        // An empty record blanks every field kept from it; the null then drops the record itself.
        user.updateLoginInfo("{}");
        user.updateLoginInfo(null);
        SPHandle.getInstance(context, "sp_user_login_success_userinfo").remove("user_login_success_userinfo");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LOGOUT));
        if (callback != null && !callback.isDestroy()) {
            callback.onLogoutFinish();
        }
    }
}
