package com.cytavel.atlas.application.task;

import com.cytavel.android.component.envrionment.HLEnvironmentManagerModule;
import com.cytavel.atlas.application.rx.RxPlugin;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.dbbundle.DBHelper;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.startup.task.MainTask;
import com.cytavel.startup.task.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Main-thread task that runs after RxPlugin. It initialises the database, the environment module,
 * the city preferences and the config center, in that order.
 */
public class DatabaseTask extends MainTask {

    private String envTag;

    public DatabaseTask(String envTag) {
        this.envTag = envTag;
    }

    private void initDatabase() {
        // Database init comes first. The other modules are initialised after it.
        DBHelper.init(mContext);
        HLEnvironmentManagerModule.init(mContext);
        LocationManager.getInstance().initCityPrefs(mContext);
        ConfigCenterManager.init(mContext);
    }

    @Override
    public List<Class<? extends Task>> dependsOn() {
        List<Class<? extends Task>> list = new ArrayList<>();
        list.add(RxPlugin.class);
        return list;
    }

    @Override
    public void run() {
        initDatabase();
    }

    static final String TAG = "DatabaseTask,";
}
