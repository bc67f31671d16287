// Stand-in for mPaaS's launcher agent (com.alipay.mobile.framework), a host no public registry serves: holds
// the application MP.init attached and the container's services, found by interface name.
package com.alipay.mobile.framework;

import android.app.Application;
import android.content.Context;

public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();

    private volatile Application application;
    private final MicroApplicationContext microApplicationContext = new MicroApplicationContext();

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public void attach(Application app) {
        application = app;
    }

    public Context getApplicationContext() {
        if (application == null) throw new IllegalStateException("MP.init has not run");
        return application;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }
}
