package com.cytavel.hiubt;

import android.content.Context;

import com.cytavel.hiubt.event.BaseUbtEvent;
import com.cytavel.hiubt.event.CustomUbtEvent;
import com.talrelia.ckubt.IUBTGlobalInfoConfig;
import com.talrelia.ckubt.UBTEventRecorder;
import com.talrelia.ckubt.UBTPostScheduler;
import com.talrelia.ckubt.UBTRecordHelper;
import com.talrelia.ckubt.config.InitConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event tracker over the ckubt recorder: every tracked event becomes a stored UBT info log, posted
 * to the configured server in batches and when the app leaves the foreground. Until init is called events
 * are dropped.
 */
public final class HiUBT {
    private static final HiUBT INSTANCE = new HiUBT();
    private volatile boolean initialized;

    private HiUBT() {
    }

    public static HiUBT getInstance() {
        return INSTANCE;
    }

    public static void init(final IHiUBTConfiguration configuration) {
        final Context context = configuration.getContext().getApplicationContext();
        final BasicInfoProvider provider = configuration.getBasicInfoProvider();
        final String serverUrl = configuration.getServerUrl();
        final boolean debug = configuration.isDebug();
        UBTEventRecorder.getInstance().initConfig(new InitConfig() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String getUrl() {
                return serverUrl;
            }

            @Override
            public boolean isEnableDebug() {
                return debug;
            }
        }, new IUBTGlobalInfoConfig() {
            @Override
            public String getSsid() {
                return provider.getSsid();
            }

            @Override
            public String getUserGuid() {
                return provider.getUserGuid();
            }

            @Override
            public String getUtmSource() {
                return provider.getChannelId();
            }

            @Override
            public Map<String, String> getGlbConfig() {
                Map<String, String> config = new HashMap<>();
                config.put("adCode", provider.getAdCode());
                config.put("latitude", provider.getLatitude());
                config.put("longitude", provider.getLongtitude());
                config.put("cityCode", provider.getCityCode());
                config.put("cityName", provider.getCityName());
                config.put("appName", provider.getAppName());
                config.put("oaid", provider.getOaid());
                config.put("fingerPrintHash", provider.getFingerPrintHash());
                return config;
            }
        });
        // The recorder gets the application's context (and its database) now, not at the first event: an event from
        // another thread could otherwise find the recorder marked set up before its context is.
        UBTEventRecorder.getInstance().beforeRecordInit();
        UBTPostScheduler.getInstance().start();
        INSTANCE.initialized = true;
    }

    /**
     * Records the event under its id, with its category as description and its ids and business info as params.
     */
    public void track(BaseUbtEvent event) {
        if (event != null && initialized) {
            UBTRecordHelper.recordEvent(event.getEventId(), event.getCategory(), event.toParams());
        }
    }

    public void trackEvent(String eventId, String category, Map<String, ?> businessInfo) {
        track(new CustomUbtEvent(eventId, category).putAllBusinessInfo(businessInfo));
    }

    public void reportAction(String eventId, String category, Map<String, ?> businessInfo) {
        trackEvent(eventId, category, businessInfo);
    }

    /**
     * While disabled, events are dropped and nothing is posted.
     */
    public void setEnabled(boolean enabled) {
        UBTEventRecorder.getInstance().setTrackEnable(enabled);
    }

    public void trackEvent(BaseUbtEvent event) {
        track(event);
    }

    public void report(BaseUbtEvent event) {
        track(event);
    }

    public void event(BaseUbtEvent event) {
        track(event);
    }

    public void onEvent(BaseUbtEvent event) {
        track(event);
    }

    public void sendEvent(BaseUbtEvent event) {
        track(event);
    }

    public void add(BaseUbtEvent event) {
        track(event);
    }

    public void execute(BaseUbtEvent event) {
        track(event);
    }

    public void trackPoint(BaseUbtEvent event) {
        track(event);
    }

    public void trackPointEvent(BaseUbtEvent event) {
        track(event);
    }
}
