/*
 * Singleton that sets up the DBFlow database layer: init registers the generated database holder
 * on the application context and asks DBFlow to open the databases at once. The recorder's
 * beforeRecordInit calls it before the device data is filled in.
 */
package com.talrelia.ckubt;

import android.content.Context;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.ckubtGeneratedDatabaseHolder;

/**
 * app全局性单例, 负责第三方的服务
 *
 */
public class UBTNoCipherManager {

    private UBTNoCipherManager() {

    }

    /**
     * 初始化数据库
     *
     * @param context
     */
    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        FlowConfig.Builder builder = new FlowConfig.Builder(appContext).addDatabaseHolder(ckubtGeneratedDatabaseHolder.class).openDatabasesOnInit(true);
        FlowManager.init(builder.build());
    }

    private static class SingleHolder {
        private static final UBTNoCipherManager INSTANCE = new UBTNoCipherManager();
    }

    public static UBTNoCipherManager getInstance() {
        return SingleHolder.INSTANCE;
    }
}
