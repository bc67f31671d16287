package com.cytavel.platform.service.account;

import android.content.Context;

/** The app's sign-in state, the sign-in screen, and observers of sign-in and sign-out. */
public interface IAccountService {

    boolean isLogin();

    /** Opens the sign-in screen; the observers hear how it ends. */
    void startLogin(Context context);

    void registerObserver(Observer observer);

    void unregisterObserver(Observer observer);

    /** Tells the observers that the sign-in was cancelled. */
    void notifyLoginCancel();

    interface Observer {

        void onLoginSuccess();

        void onLoginFailure();

        void onLoginCancel();

        void onLogout();
    }
}
