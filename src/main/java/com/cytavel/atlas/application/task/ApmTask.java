/*
 * Sets up the performance-monitoring library once NetTask has run, and start-up waits for it to
 * finish. run builds an info provider whose methods read the user from the database and the
 * location from the location manager each time they are called. It also builds a native crash
 * config that keeps logcat lines and writes dumps under the app's files directory, plus a monitor
 * config that enables crash, network, page-load and battery monitoring, with start-up timing
 * following the debug flag. It then passes both configs to initialize. The KEY_ constants name
 * switches that this class itself never reads.
 */
package com.cytavel.atlas.application.task;

import android.text.TextUtils;

import com.cytavel.apm.matrix.HuskyAPM;
import com.cytavel.apm.matrix.config.APMConfig;
import com.cytavel.apm.matrix.provide.DefaultInfoProvider;
import com.cytavel.apm.nativemonitor.NativeCrashMonitorConfig;
import com.cytavel.bundlelibrary.util.AppUtils;
import com.cytavel.dbbundle.accessor.DBAccessor;
import com.cytavel.majia.R;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.publicbundle.logger.Logger;
import com.cytavel.publicbundle.utils.SystemUtils;
import com.cytavel.startup.task.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApmTask extends Task {

    private String envTag;

    /**
     * Returned unchanged by the provider's appKey.
     */
    private static final String CYTAVEL_MAIN_APPKEY = "YOUR_APM_APP_KEY";

    private static final String KEY_FPS = "apm_fps_enable";

    private static final String KEY_ANR = "apm_anr_enable_new";

    private static final String KEY_LAG = "apm_lag_enable";

    /**
     * Public, so other classes may read it; this class does not.
     */
    public static final String KEY_APP_START = "app_startup_optimize";

    private static final String KEY_START_UP = "apm_startup_enable";

    private static final String KEY_PAGE_LOAD = "apm_page_enable";

    private static final String KEY_CRASH = "apm_crash_enable";

    /**
     * Public like KEY_APP_START; nothing in this class reads it.
     */
    public static final String KEY_BATTERY = "apm_battery_enable";

    private static final String KEY_NETWORK = "apm_network_enable";

    private static final String KEY_NATIVE_MONITOR = "apm_native_monitor_enable";

    private static final String TAG = "ApmTask";

    public ApmTask(String envTag) {
        this.envTag = envTag;
    }

    @Override
    public List<Class<? extends Task>> dependsOn() {
        // The only declared dependency is NetTask, so this can run alongside tasks that do not
        // depend on the network.
        List<Class<? extends Task>> list = new ArrayList<>();
        list.add(NetTask.class);
        return list;
    }

    @Override
    public boolean needWait() {
        return true;
    }

    @Override
    public void run() {

        // Read once into a final local, so the provider's buildCode returns the same value on
        // every call.
        final String buildCode = mContext.getString(R.string.hb_build_code);
        Logger.info(TAG, buildCode);

        // None of these methods runs here; the library calls them later, so user and location
        // values reflect the state at each call.
        DefaultInfoProvider infoProvider = new DefaultInfoProvider() {

            @Override
            public String appKey() {
                return CYTAVEL_MAIN_APPKEY;
            }

            @Override
            public String buildCode() {
                return buildCode;
            }

            @Override
            public String channelId() {
                return AppUtils.getChannelId(mContext);
            }

            @Override
            public String userId() {
                // A null or empty id is returned as "", so the library receives an empty string
                // instead of null; userNewId follows the same rule.
                String userId = DBAccessor.getInstance().getUserDBAccessor().getUserId();
                if (TextUtils.isEmpty(userId)) {
                    return "";
                } else {
                    return userId;
                }
            }

            @Override
            public String userNewId() {
                String newId = DBAccessor.getInstance().getUserDBAccessor().getUserNewId();
                if (TextUtils.isEmpty(newId)) {
                    return "";
                } else {
                    return newId;
                }
            }

            @Override
            public String cityCode() {
                return LocationManager.getInstance().getCityCode();
            }

            @Override
            public String cityName() {
                return LocationManager.getInstance().getCity();
            }

            @Override
            public String adCode() {
                return LocationManager.getInstance().getAdCode();
            }

            @Override
            public double latitude() {
                return LocationManager.getInstance().getCurrentLatLng().latitude;
            }

            @Override
            public double longtitude() {
                return LocationManager.getInstance().getCurrentLatLng().longitude;
            }

        };


        // Only start-up timing depends on this flag; every other switch below is fixed.
        final boolean isDebug = SystemUtils.isDebug(mContext);

        // Keeps up to 200 logcat lines per native crash and saves dumps to files/hbNativeCrash.
        // Not all threads are dumped.
        NativeCrashMonitorConfig nativeConfig = NativeCrashMonitorConfig.newNativeCrashMonitorConfig()
                .enable(true)
                .dumpLogcat(true)
                .dumpLogcatMaxLines(200)
                .nativeCrashSaveDir(new File(mContext.getFilesDir(), "hbNativeCrash").getAbsolutePath())
                .nativeDumpAllThreads(false)
                .build();

        // FPS, slow-method and ANR monitoring are off. No splash activity is set, and envTag is
        // passed through to the library.
        APMConfig apmConfig = APMConfig.Builder.newBuilder()
                .enableCrash(true)
                .enableFps(false)
                .enableNetwork(true)
                .enablePageLoad(true)
                .enableStartup(isDebug)
                .enableEvilMethod(false)
                .enableAnr(false)
                .nativeCrashConfig(nativeConfig)
                .enableBattery(true)
                .infoProvider(infoProvider)
                .envTag(envTag)
                .splashActivity(null)
                .build();
        // Runs last, once both configs are fully built.
        HuskyAPM.initialize(mContext, apmConfig);
    }
}
