package com.cytavel.atlas.application;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.cytavel.gateway.EnvironmentManger;

/**
 * The Application that the manifest names: creates the app delegate (CytaVelApp) and forwards to it. The
 * environment tag comes from the gateway settings (system property "cytavel.gateway.env" or the
 * "cytavel_gateway" preferences), "pro" when unset.
 */
public class CytaVelApplication extends Application {

    private CytaVelApp app;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        app = new CytaVelApp(this, 0, false, System.currentTimeMillis(), SystemClock.elapsedRealtime(), null) {
            @Override
            protected String initEnv() {
                return EnvironmentManger.getInstance().getEnvName();
            }
        };
        app.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app.onCreate();
    }
}
