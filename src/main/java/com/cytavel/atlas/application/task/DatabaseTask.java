package com.cytavel.atlas.application.task;

import android.net.Uri;

import com.cytavel.android.component.envrionment.HLEnvironmentManagerModule;
import com.cytavel.atlas.application.rx.RxPlugin;
import com.cytavel.bundlelibrary.util.AppUtils;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.configcenterclient.Configuration;
import com.cytavel.configcenterclient.GatewayConfigFetcher;
import com.cytavel.configcenterclient.UpdateConfig;
import com.cytavel.configcenterclient.abtest.AppVersionRangeConditionMatcher;
import com.cytavel.configcenterclient.abtest.CityAdCodeConditionMatcher;
import com.cytavel.configcenterclient.abtest.ConditionMatcher;
import com.cytavel.configcenterclient.abtest.UserPhoneNumberSuffixConditionMatcher;
import com.cytavel.dbbundle.DBHelper;
import com.cytavel.dbbundle.accessor.DBAccessor;
import com.cytavel.gateway.EnvironmentManger;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.startup.task.MainTask;
import com.cytavel.startup.task.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main-thread task that runs after RxPlugin. It initialises the database, the environment module,
 * the city preferences and the config center, in that order, and sets the config center updating.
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
        ConfigCenterManager.requireInstance().applyConfiguration(createConfiguration());
    }

    /** The config center modules the program reads. */
    private static final String[] CONFIG_MODULES = {"Platform", "grayRelease", "abTest", "pay", "eBike", "hitch", "eco_express"};

    /**
     * The modules come from the gateway setting's config path when the gateway is set (read at each fetch), else
     * from the environment's config gateway; the app's matchers give its version, city and user's mobile.
     */
    private Configuration createConfiguration() {
        List<ConditionMatcher> matchers = Arrays.asList(new AppVersionRangeConditionMatcher() {
            @Override
            public String getAppVersion() {
                return AppUtils.getVersionName(mContext);
            }
        }, new CityAdCodeConditionMatcher() {
            @Override
            public String getCityCode() {
                return LocationManager.getInstance().getCityCode();
            }

            @Override
            public String getAdCode() {
                return LocationManager.getInstance().getAdCode();
            }
        }, new UserPhoneNumberSuffixConditionMatcher() {
            @Override
            public String getSuffix() {
                return DBAccessor.getInstance().getUserAccessor().getMobile();
            }
        });
        return new Configuration(new UpdateConfig(CONFIG_MODULES, versions -> {
            String gatewayUrl = EnvironmentManger.getInstance().setting(EnvironmentManger.KEY_GATEWAY_URL);
            String configUrl = gatewayUrl == null ? ConfigCenterManager.buildGatewayUrl("pro", envTag)
                    : Uri.withAppendedPath(Uri.parse(gatewayUrl), "mobileconfig/api").toString();
            return new GatewayConfigFetcher(configUrl).fetch(versions);
        }), matchers, false);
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
