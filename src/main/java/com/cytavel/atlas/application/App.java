package com.cytavel.atlas.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cytavel.dbbundle.accessor.DBAccessor;
import com.cytavel.hotfix.reporter.HelloTinkerReporters;

/**
 * The application delegate: the android.app.Application that the manifest names creates one and forwards its
 * callbacks to it. It holds the launch facts handed over by the Application and the app-wide component.
 */
public abstract class App {

    private static final AppComponent COMPONENT = new AppComponent();

    private final Application application;
    private final boolean isTinkerSupport;
    private HelloTinkerReporters tinkerReporters;

    public App(Application application, int deviceLevel, boolean isTinkerSupport, long appStartTime, long startElapsedTime, Intent resultIntent) {
        this.application = application;
        this.isTinkerSupport = isTinkerSupport;
    }

    public void onBaseContextAttached(Context base) {
        if (isTinkerSupport) {
            tinkerReporters = new HelloTinkerReporters(application);
        }
    }

    public void onCreate() {
    }

    public Application getApplication() {
        return application;
    }

    public Context getAppContext() {
        return application.getApplicationContext();
    }

    protected HelloTinkerReporters getHelloTinkerReporters() {
        return tinkerReporters;
    }

    public static AppComponent component() {
        return COMPONENT;
    }

    /** App-wide state that tasks and modules ask about. */
    public static class AppComponent {

        /** Logged in means a non-empty user token is stored. */
        public boolean isLoggedIn() {
            return !TextUtils.isEmpty(DBAccessor.getInstance().getUserAccessor().getToken());
        }
    }
}
