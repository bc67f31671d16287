package com.cytavel.atlas.application.task;

import android.app.Activity;
import android.content.Context;

import com.cytavel.advertbundle.Advert;
import com.cytavel.atlas.application.App;
import com.cytavel.atlas.business.portal.PortalActivity;
import com.cytavel.router.HelloRouter;
import com.cytavel.startup.task.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialises the advert module for the current environment. It runs after NetTask and DatabaseTask
 * (the ads SDK reads the config center), and needWait() makes the startup await block on it.
 */
public class AdvertTask extends Task {

    private final String envTag;

    public AdvertTask(String envTag) {
        this.envTag = envTag;
    }

    @Override
    public List<Class<? extends Task>> dependsOn() {
        List<Class<? extends Task>> clazzTasks = new ArrayList<>();
        clazzTasks.add(NetTask.class);
        clazzTasks.add(DatabaseTask.class);
        return clazzTasks;
    }

    @Override
    public boolean needWait() {
        return true;
    }

    @Override
    public void run() {
        Advert.init(mContext, envTag, new Advert.AdvertInterface() {
            @Override
            public void onContextUpdate(Context context) {
                // When the advert module reports a new context, this opens the login route from
                // that context.
                HelloRouter.navigate(context, "/user/login");
            }

            @Override
            public boolean isEnabled() {
                // Adverts are enabled only for logged-in users. Login state is read at call time,
                // not captured at init.
                return App.component().isLoggedIn();
            }

            @Override
            public Class<? extends Activity> getActivityClass() {
                return PortalActivity.class;
            }
        });
    }
}
