package com.cytavel.bundlelibrary.business.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Turns the login and logout broadcasts into calls on its listener. Registering it (usually with
 * LocalBroadcastManager) for the actions wanted is up to the caller.
 */
public class LoginOrOutReceiver extends BaseReceiver {

    public static final String ACTION_LOGIN = "com.cytavel.login.action";
    public static final String ACTION_LOGOUT = "com.cytavel.logout.action";

    private OnLoginOrOutListener listener;

    public void setListener(OnLoginOrOutListener listener) {
        this.listener = listener;
    }

    public void setOnLoginOrOutListener(OnLoginOrOutListener listener) {
        setListener(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null) {
            return;
        }
        if (ACTION_LOGIN.equals(intent.getAction())) {
            listener.onLoginSuccess();
        } else if (ACTION_LOGOUT.equals(intent.getAction())) {
            listener.onLogoutSuccess();
        }
    }

    public interface OnLoginOrOutListener {

        void onLoginSuccess();

        void onLogoutSuccess();
    }
}
