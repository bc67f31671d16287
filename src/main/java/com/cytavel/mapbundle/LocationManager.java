/*
 * Wraps the AMap location SDK in a process-wide singleton that serves three kinds of request: a
 * continuous client shared by business scenes, one-shot requests, and an app-start request with
 * retries. Accepted fixes pass through updateAMapLocation, which keeps the latest valid location
 * in lastLocation and saves its address fields to shared preferences, so the city and address
 * getters can fall back to stored values. Continuous fixes are also fanned out to option listeners
 * (throttled per business id), map listeners and fail listeners. When AB-test config enables the
 * location cache, a handler timer and foreground changes issue one-shot requests whenever the last
 * accepted fix is older than cacheTimeoutMs. Separate flags and counters report first-fix timing
 * and sampled result events to analytics.
 */
package com.cytavel.mapbundle;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.PermissionChecker;
import androidx.lifecycle.Observer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.NaviSetting;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.cytavel.abtest.core.CytaVelAbTest;
import com.cytavel.abtest.core.bean.AbTestResult;
import com.cytavel.apm.matrix.HuskyAPM;
import com.cytavel.bundlelibrary.business.main.appresource.AppResourceHelper;
import com.cytavel.bundlelibrary.notification.NotificationHelper;
import com.cytavel.deviceinfo.PrivacyMeta;
import com.cytavel.hiubt.HiUBT;
import com.cytavel.hiubt.event.BasePointUbtEvent;
import com.cytavel.map.splash.HLMapSplash;
import com.cytavel.mapbundle.base.HLLocationClient;
import com.cytavel.mapbundle.base.MapFactory;
import com.cytavel.mapbundle.sensor.HLDeviceSensorManagerImpl;
import com.cytavel.mapbundle.sensor.HLSensorManager;
import com.cytavel.publicbundle.logger.Logger;
import com.cytavel.publicbundle.observer.model.AppState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LocationManager implements AMapLocationListener {
    /**
     * Message codes for LocationHandler: MSG_TIMER_LOCATION runs the cache refresh check when it
     * fires, and MSG_CANCEL_TIMER drops a pending refresh.
     */
    private static final int MSG_TIMER_LOCATION = 1000;
    private static final int MSG_CANCEL_TIMER = 2000;
    /**
     * Result-event sampling settings, filled by loadAbTestConfig; with the defaults false and 0,
     * reportLocationUbt sends nothing until config turns it on.
     */
    private static boolean isUbtEnabled;
    private static int ubtMaxCount;
    /**
     * Minimum gap in milliseconds between two tracked result events; replaced by the timesDistance
     * config value times 1000 when it is present.
     */
    private static long ubtIntervalMs = System.currentTimeMillis();
    private static final String TAG = "LocationManager";
    /**
     * Upper bound for retries in requestAppLocation; retryCount is never reset in this class, so
     * at most three retries happen over the singleton's lifetime.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final int BACKGROUND_NOTIFICATION_ID = 10247;
    /**
     * Application context, set by registerProviderReceiver and initAppLocation; the timer,
     * foreground refresh, splash start and notification paths skip or depend on it being non-null.
     */
    private static Context appContext;
    /**
     * 是否开启定位缓存兜底，由 AB 实验配置
     */
    private static boolean isOpenLocationCache = false;
    /**
     * 如果开启了位置查询方式，这位位置超时时间
     */
    private static int cacheTimeoutMs = 3 * 60 * 1000;
    /**
     * Static, so the sensor feature collector is bound to the application context once
     * loadAbTestConfig runs and receives every fix accepted by updateAMapLocation.
     */
    private static HLSensorManager sensorManager = new HLDeviceSensorManagerImpl();
    /**
     * Copy-on-write lists let the dispatch loops iterate a snapshot, so a listener may add or
     * remove itself during a callback without a ConcurrentModificationException.
     */
    private List<LocationSource.OnLocationChangedListener> mapListeners = new CopyOnWriteArrayList<>();
    private List<OptionLocationListener> optionListeners = new CopyOnWriteArrayList<>();
    /**
     * 定位初始化
     */
    private AMapLocationClient locationClient;
    /**
     * Option used only by the continuous client; one-shot and app-start requests build their own
     * options each time.
     */
    private AMapLocationClientOption clientOption;
    /**
     * Read whenever an option is built; the default allows mock locations.
     */
    private boolean mockEnable = true;
    /**
     * Set only by getOnceRegeocode; the deprecated regeocode getters return empty strings until it
     * has succeeded once.
     */
    private RegeocodeResult lastRegeocodeResult;
    /**
     * Latest fix that passed updateAMapLocation's checks: success error code and both coordinates
     * non-zero.
     */
    private AMapLocation lastLocation;
    /**
     * Created lazily by addLocationFailListener, so notifyLocationFail must cope with null.
     */
    private List<OnLocationFailListener> failListeners;
    private LocationConsumeTimeListener consumeTimeListener;
    /**
     * 定位应用启动定时
     */
    private long timingStartTime = 0;
    /**
     * Together these make the first-fix timing log one-shot: startTimingIfPermitted sets isTiming,
     * and the first callback after that reports once and sets isLogReported, which blocks both
     * further reports and a new timing start.
     */
    private boolean isTiming = false;
    private boolean isLogReported = false;

    /**
     * Shared reporting listener for the continuous and app-start paths; startLocation retags it as
     * ETERNA with the latest scene id, so result events carry the type of whichever path set it
     * last.
     */
    private HLLocationListener defaultListener;
    /**
     * Scene ids that asked for continuous location; the client keeps running while the set is
     * non-empty, except that stopping BackgroundScene stops it outright.
     */
    private Set<String> businessScenes = new CopyOnWriteArraySet<>();
    private int retryCount = 0;
    private boolean needSplashStart = true;
    /**
     * Makes the first continuous callback after startLocation log its duration once;
     * permission-denied callbacks don't count.
     */
    private boolean isFirstLocationRecorded = false;
    /**
     * Stays -1 until hasCoarsePermission sees a grant and writes PERMISSION_GRANTED; sent with
     * every result event.
     */
    private int locationPermission = -1;
    private int ubtCount = 0;
    private long lastUbtTime = 0;
    private long requestStartTime;
    private long lastCallbackTime = 0;
    /**
     * Starts true and is cleared by each getOnceLocation call, and nothing in this class sets it
     * back; checkLocationFallback uses it to choose between an immediate one-shot request and
     * arming the timer.
     */
    private transient boolean isEternalMode = true;
    /**
     * Initialised at construction, so isCacheExpired reports the cache as fresh for the first
     * cacheTimeoutMs even before any fix arrives.
     */
    private long lastLocationTime = System.currentTimeMillis();
    /**
     * Start time from elapsedRealtime per random request id, so each one-shot callback can log how
     * long its own request took.
     */
    private ConcurrentHashMap<Integer, Long> requestTimeMap = new ConcurrentHashMap<>();
    private long firstRequestTime;

    private SharedPreferences cityPrefs;
    /**
     * Last successful delivery time per business id; option listeners sharing an id share one
     * throttle window.
     */
    private Map<String, Long> listenerLastSendTime = new HashMap<>();

    private ProviderChangeReceiver providerReceiver = new ProviderChangeReceiver();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first calls getInstance; that thread must have a looper.
     */
    private final Handler locationHandler = new LocationHandler();

    private LocationManager() {
        // Privacy update and config load are deferred 300 ms on the handler; if appContext is
        // still null then, only the first experiment is fetched and the second experiment plus
        // sensor binding are skipped.
        observeBackgroundState();
        locationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (appContext != null) {
                    updatePrivacy(appContext);
                }
                loadAbTestConfig();
            }
        }, 300);

    }

    /**
     * 触发一次强制的缓存位置定位
     */
    private void triggerOnceCacheLocation() {
        // The ONCE listener only reports; getOnceLocation itself stores a successful fix and calls
        // resetLocationTimer, so each refresh re-arms the next one while the cache is on.
        if (isOpenLocationCache && appContext != null) {
            getOnceLocation(appContext, new HLLocationListener(Type.ONCE, "HLLocation"));
        }
    }

    /**
     * 开启定时定位
     */
    private void startLocationTimer() {
        if (!isOpenLocationCache) {
            return;
        }

        if (appContext == null) {
            return;
        }

        if (!LocationManagerUtil.INSTANCE.hasLocationPermission(appContext)) {
            Logger.debug(TAG, "noHasLocationPermission");
            return;
        }

        Logger.debug(TAG, "openLocationTimer");
        try {
            if (locationHandler != null) {
                Message message = Message.obtain();
                message.what = MSG_TIMER_LOCATION;
                if (null != locationHandler) {
                    // Removing before sending keeps at most one pending refresh, and each call
                    // moves the deadline to cacheTimeoutMs from now, e.g. 180000 ms with the
                    // default.
                    locationHandler.removeMessages(MSG_TIMER_LOCATION);
                    locationHandler.sendMessageDelayed(message, cacheTimeoutMs);
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "openLocationTimer:" + e.getLocalizedMessage());
        }
    }

    /**
     * Built once. Later setMockEnable calls do not reach this option. The default interval is
     * 3000 ms until setInterval changes it.
     */
    private void initClientOption() {
        if (clientOption == null) {
            clientOption = new AMapLocationClientOption();
            clientOption.setMockEnable(mockEnable);
            //设置定位模式为高精度模式
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔
            clientOption.setInterval(3000);

            // The protocol is set through a static method of the option class, so it applies
            // process-wide, one-shot clients included.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        }
    }

    private Notification buildBackgroundNotification() {
        // Needs appContext, which registerProviderReceiver sets when the continuous client is
        // first created; tapping opens the portal activity by class name, and
        // enableBackgroundLocation shows the result under BACKGROUND_NOTIFICATION_ID.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, NotificationHelper.getChannelId());
        Intent nfIntent = new Intent();
        nfIntent.setClassName(appContext, "com.cytavel.atlas.business.portal.PortalActivity");
        builder.setContentIntent(PendingIntent.getActivity(appContext, 0, nfIntent, 0)) // 设置PendingIntent
                .setSmallIcon(AppResourceHelper.getInstance().getNotificationIcon()) // 设置状态栏内的小图标
                .setContentTitle("示例应用") // 设置通知内容的标题
                .setContentText("示例应用使用中") // 设置通知内容
                .setOnlyAlertOnce(true) // 设置通知只在第一次创建时提醒
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间
        return builder.build(); // 获取构建好的通知
    }

    /**
     * Holder idiom: the instance, with its handler and delayed config load, is created on the
     * first call.
     */
    public static synchronized LocationManager getInstance() {
        return LocationManagerHolder.INSTANCE;
    }

    private void notifyLocationFail(int errorCode, String errorInfo) {
        try {
            // Fail listeners hear continuous-client failures and startLocation's permission
            // refusal; an exception from one listener ends the loop quietly, so the listeners
            // after it miss that failure.
            if (failListeners == null) {
                return;
            }
            for (OnLocationFailListener listener : failListeners) {
                listener.onLocationFail(errorCode, errorInfo);
            }
        } catch (Exception e) {
        }
    }

    public void setInterval(long interval) {
        // Builds the shared option if needed; with no client yet, the new interval takes effect
        // when prepareLocationClient next creates one.
        initClientOption();
        clientOption.setInterval(interval);
        if (locationClient != null) {
            locationClient.setLocationOption(clientOption);
        }
        LocationConsumeTimeUtil.INSTANCE.logEvent("setInterval", String.valueOf(interval));
    }

    private void reportLocationUbt(Type type, double lat, double lng, boolean supplyLons) {
        // Sends an event only while enabled, under ubtMaxCount and more than ubtIntervalMs after
        // the previous one; skipped calls don't use up the count. E.g. counts 5 and timesDistance
        // 30 allow at most five events, over 30 s apart.
        if (isUbtEnabled && ubtCount < ubtMaxCount) {
            try {

                BasePointUbtEvent ubtEvent = new BasePointUbtEvent("apm_location_result", "ecoexpress");
                String startTimeLength = String.valueOf(requestStartTime);
                String endTimeLength = String.valueOf(this.lastCallbackTime);
                ubtEvent.putString("startTimeLength", startTimeLength);
                ubtEvent.putString("endTimeLength", endTimeLength);
                // Both values come from elapsedRealtime, so rt is the request duration: start 1000
                // and callback 1450 give "450".
                ubtEvent.putString("rt", String.valueOf((Long.parseLong(endTimeLength) - Long.parseLong(startTimeLength))));
                ubtEvent.putString("result", supplyLons ? "1" : "2");
                ubtEvent.putInt("locationPermission", locationPermission);
                ubtEvent.putDouble("location_lon", lng);
                ubtEvent.putDouble("location_lat", lat);
                ubtEvent.putString("appState", AppState.getInstance().isBackGround() ? "1" : "0");
                // The enum ordinal is the reported value, so reordering Type changes what
                // analytics receives.
                ubtEvent.putInt("getType", type.ordinal());
                ubtEvent.putString("lastGetTimeLength", String.valueOf(lastLocationTime));
                if ((System.currentTimeMillis() - lastUbtTime) > ubtIntervalMs) {
                    HiUBT.getInstance().track(ubtEvent);
                    ubtCount++;
                    lastUbtTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                Logger.debug(TAG, "ubtEvent Fail:" + e.getLocalizedMessage());
            }
        }
    }

    public void initCityPrefs(Context context) {
        // Lets the address getters read stored values before any continuous client exists;
        // prepareLocationClient opens the same preferences file.
        cityPrefs = context.getApplicationContext().getSharedPreferences("sp_last_location_city", Context.MODE_PRIVATE);
    }

    public static synchronized void loadAbTestConfig() {
        try {

            // Asynchronous fetch; the callback replaces the cache switch and timeout only when the
            // result belongs to the requested experiment and has version args.
            CytaVelAbTest.getInstance().fetchAbTestResult("202203291430391994", "202203291430398531", new Function1<AbTestResult, Unit>() {

                @Override
                public Unit invoke(AbTestResult result) {
                    if (result != null && TextUtils.equals(result.getExperimentId(), "202203291430391994")) {
                        if (result.getVersionArgs() != null) {
                            isOpenLocationCache = "1".equals(result.getVersionArgs().get("isOpenLocationCache"));
                            if (result.getVersionArgs().get("timeDistence") != null) {
                                // The configured value is multiplied by two minutes: 3 gives 3 * 2
                                // * 60 * 1000 = 360000 ms.
                                cacheTimeoutMs = Integer.parseInt(result.getVersionArgs().get("timeDistence")) * 2 * 60 * 1000;
                            }
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isOpenLocationCache = false;
            Logger.debug(TAG, "initLocationTimes ception :" + e.getLocalizedMessage());
        }
        // The second experiment and the sensor binding need a context, so a call made before
        // appContext is set stops here.
        if (appContext == null) {
            return;
        }
        try {
            // Synchronous lookup; a missing isOpen key throws inside the try, and the catch leaves
            // result events disabled.
            AbTestResult result = CytaVelAbTest.getInstance().getAbTestResult(appContext, "202204201513090995", "202204201513095935", null, null);
            if (result != null && TextUtils.equals(result.getExperimentId(), "202204201513090995")) {
                if (result.getVersionArgs() != null) {
                    isUbtEnabled = result.getVersionArgs().get("isOpen").equals("1");
                    if (result.getVersionArgs().get("timesDistance") != null) {
                        // Read as seconds: 30 gives 30000 ms between events.
                        ubtIntervalMs = Integer.parseInt(result.getVersionArgs().get("timesDistance")) * 1000L;
                    }
                    if (result.getVersionArgs().get("counts") != null) {
                        ubtMaxCount = Integer.parseInt(result.getVersionArgs().get("counts"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isUbtEnabled = false;
            Logger.debug(TAG, "initLocationTimes ception :" + e.getLocalizedMessage());
        }
        //绑定应用程序上下文
        sensorManager.attachContext(appContext);
    }

    /**
     * Treats an exact 0 on either axis as no fix, matching the test in updateAMapLocation and the
     * (0, 0) from getCurrentLatLng.
     */
    private boolean isLocationInvalid(AMapLocation mAMapLocation) {
        if (mAMapLocation == null) {
            return true;
        }
        if (mAMapLocation.getLatitude() == 0D || mAMapLocation.getLongitude() == 0D) {
            return true;
        }
        return false;
    }

    private void registerProviderReceiver(Context context) {
        // First place the continuous path sets appContext; a failed registration is logged and
        // ignored, and the client still starts.
        appContext = context.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        try {
            appContext.registerReceiver(providerReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getOnceLocation(final Context context, final LocationListener callback) {
        Logger.debug(TAG, "getOnceLocation 发次单次定位");
        // Permission is only checked for a non-null context; a refusal answers -2 and starts
        // nothing.
        if (context != null && !LocationManagerUtil.INSTANCE.hasLocationPermission(context)) {
            Logger.debugLog("LocationManager 无定位权限 ");
            if (callback != null) {
                callback.onLocationFail(-2, "无定位权限");
            }
            return;
        }

        // Scene state "0" only notifies the callback with -999 and does not return, so the request
        // below still starts.
        if (BackgroundLocationManager.INSTANCE.getSceneState().equals("0")) {
            if (callback != null) {
                callback.onLocationFail(-999, "无后台定位权限");
                Logger.debug(TAG, "无后台定位权限");
                LocationConsumeTimeUtil.INSTANCE.logEvent("getOnceLocation", "无后台定位权限");
            }
        }

        isEternalMode = false;
        String target = "context name unKnow";
        if (context != null) {
            target = context.getClass().getName();
        }
        LocationConsumeTimeUtil.INSTANCE.logEvent("getOnceLocation", "context:" + target);
        // Random key into requestTimeMap so concurrent one-shot requests each find their own start
        // time.
        final int requestId = ThreadLocalRandom.current().nextInt();
        updatePrivacy(context);
        // Each call gets a fresh client that its listener stops and destroys after the first
        // callback; a null client ends the call with no callback at all.
        final HLLocationClient locationClient = MapFactory.createLocationClient(context);
        if (locationClient == null) {
            return;
        }
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        //获取一次定位结果
        locationOption.setOnceLocation(true);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        //设置是否允许模拟位置
        locationOption.setMockEnable(mockEnable);
        requestTimeMap.put(requestId, SystemClock.elapsedRealtime());
        this.requestStartTime = SystemClock.elapsedRealtime();


        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Sets lastCallbackTime to this request's start; an HLLocationListener callback
                // then overwrites it with the real callback time before reporting.
                LocationManager.this.lastCallbackTime = requestTimeMap.get(requestId);
                if (location == null) {
                    if (callback != null) {
                        callback.onLocationFail(-1, "AMapLocation is null");
                    }
                    if (locationClient != null) {
                        locationClient.stopLocation();
                        locationClient.onDestroy();
                    }
                    return;
                }
                if (location.getErrorCode() != 12) { // 权限被禁止不统计时间
                    Long requestTime = requestTimeMap.get(requestId);
                    LocationConsumeTimeUtil.INSTANCE.logLocationTime(requestTime, location);
                }
                // Only success updates the shared last location, but either outcome calls
                // resetLocationTimer, which returns early unless the cache experiment is on.
                if (location.getErrorCode() == 0) {
                    updateAMapLocation(location);
                    if (callback != null) {
                        callback.onLocationSuccess(location);
                    }
                } else {
                    if (callback != null) {
                        callback.onLocationFail(location.getErrorCode(), location.getErrorInfo());
                    }
                }
                resetLocationTimer();
                if (locationClient != null) {
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
            }
        });
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Deprecated
    public void getOnceRegeocode(final Context context, final OnRegeocodeSearchedListener regeocodeListener) {
        // Builds the regeocode result from the fix's own address fields rather than a separate
        // search; failures are dropped, so regeocodeListener hears only successes.
        getOnceLocation(context, new LocationListener() {
            @Override
            public void onLocationSuccess(AMapLocation regeo) {
                AMapLocation regeoAddress = regeo;
                RegeocodeAddress address = new RegeocodeAddress();
                address.setAdCode(regeoAddress.getAdCode());
                address.setCityCode(regeoAddress.getCityCode());
                address.setFormatAddress(regeoAddress.getAddress());
                // The query part is null; only ad code, city code and formatted address are
                // filled.
                RegeocodeResult mapLocation = new RegeocodeResult(null, address);
                lastRegeocodeResult = mapLocation;
                if (regeocodeListener != null) {
                    regeocodeListener.onRegeocodeSearched(mapLocation);
                }
                if (isOpenLocationCache) {
                    updateAMapLocation(regeoAddress);
                }
            }

            @Override
            public void onLocationFail(int errorCode, String msg) {

            }
        });
    }

    public synchronized void startLocation(Context context, String businessSceneId) {
        Logger.debugLog("LocationManager ------- startLocation ------- " + businessSceneId);
        // As in getOnceLocation, a null context skips the check; a refusal goes to the fail
        // listeners instead of a callback.
        if (context != null && !LocationManagerUtil.INSTANCE.hasLocationPermission(context)) {
            Logger.debugLog("LocationManager 无定位权限 " + businessSceneId);
            notifyLocationFail(-2, "无定位权限");
            return;
        }
        // BackgroundScene cannot start location on its own; it only joins when another scene is
        // already active.
        if (businessSceneId.equals("BackgroundScene") && businessScenes.isEmpty()) {
            LocationConsumeTimeUtil.INSTANCE.logEvent("startLocation return", businessSceneId);
            return;
        }
        LocationConsumeTimeUtil.INSTANCE.logEvent("startLocation", businessSceneId);
        businessScenes.add(businessSceneId);
        BackgroundLocationManager.INSTANCE.activateBusinessWhiteList(businessSceneId);
        // Later scenes only register themselves; one running client serves them all.
        if (locationClient != null && locationClient.isStarted()) {
            return;
        }
        prepareLocationClient(context);
        BackgroundLocationManager.INSTANCE.setContext(context);
        // The ETERNA tag marks result events from continuous fixes, and the scene id is
        // overwritten by whichever scene starts the client.
        if (defaultListener == null) {
            defaultListener = new HLLocationListener(Type.ETERNA, businessSceneId);
        }
        defaultListener.businessSceneId = businessSceneId;
        defaultListener.type = Type.ETERNA;
        if (locationClient != null) {
            locationClient.startLocation();
        }
        // Both start times reset so the first-fix log and the result event's rt measure from this
        // start.
        firstRequestTime = SystemClock.elapsedRealtime();
        requestStartTime = firstRequestTime;
        isFirstLocationRecorded = false;
        startTimingIfPermitted(context);
    }

    public void addLocationChangedListener(LocationSource.OnLocationChangedListener listener) {
        if (listener == null) {
            return;
        }
        Log.i("onLocationChanged", "addLocationChangedListener:" + listener.getClass().getName());
        // Duplicates are ignored; map listeners receive only successful continuous fixes.
        if (!this.mapListeners.contains(listener)) {
            this.mapListeners.add(listener);
        }
    }

    public void setConsumeTimeListener(LocationConsumeTimeListener listener) {
        consumeTimeListener = listener;
    }

    public void addLocationFailListener(OnLocationFailListener listener) {
        if (listener == null) {
            return;
        }
        if (failListeners == null) {
            failListeners = new CopyOnWriteArrayList<>();
        }
        if (!this.failListeners.contains(listener)) {
            this.failListeners.add(listener);
        }
    }

    public void addOptionLocationListener(OptionLocationListener listener) {
        if (listener == null) {
            return;
        }
        Log.i("onLocationChanged", "addOptionLocationChangedListener:" + listener.getClass().getName());
        // Option listeners receive both successes and failures from the continuous client, each
        // limited by its business option's interval.
        if (!this.optionListeners.contains(listener)) {
            this.optionListeners.add(listener);
        }
    }

    public void stopLocation(String businessSceneId) {
        Logger.debugLog("LocationManager ------- stopLocation ------- " + businessSceneId);
        businessScenes.remove(businessSceneId);
        // Example: with scenes {A, B}, stopping A leaves B running and logs a return; stopping B,
        // or BackgroundScene at any time, stops and destroys the client, unregisters the receiver
        // and clears the pending cache timer.
        if (businessSceneId.equals("BackgroundScene") || businessScenes.isEmpty()) {
            BackgroundLocationManager.INSTANCE.deactivateBusinessWhiteList(businessSceneId);
            LocationConsumeTimeUtil.INSTANCE.logEvent("stopLocation", businessSceneId);
            if (locationClient != null) {
                locationClient.stopLocation();
                destroyLocationClient();
                try {
                    // Unregistered only when a client existed, matching registration, which
                    // happens only when a client is created.
                    if (appContext != null) {
                        appContext.unregisterReceiver(providerReceiver);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            removeTimerMessages();
        } else {
            LocationConsumeTimeUtil.INSTANCE.logEvent("stopLocation return", businessSceneId);
        }
    }

    public void setMockEnable(boolean mockEnable) {
        // Reaches one-shot options built later and the continuous option only if it hasn't been
        // built yet.
        this.mockEnable = mockEnable;
    }

    public boolean isInAMapArea(Location location) {
        if (location == null) {
            return false;
        }
        // Asks the SDK whether its data covers these coordinates; null gives false.
        return CoordinateConverter.isAMapDataAvailable(location.getLatitude(), location.getLongitude());
    }

    public void initAppLocation(Context context) {
        // Privacy flags are pushed to the SDK before any client is created here.
        updatePrivacy(context);
        Logger.debugLog("LocationManager-------- initAppLocation --------");
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        if (context != null && !LocationManagerUtil.INSTANCE.hasLocationPermission(context)) {
            Logger.debugLog("LocationManagerinitAppLocation 无定位权限");
            return;
        }
        appContext = context.getApplicationContext();
        startTimingIfPermitted(context);
        try {
            // Keeps requestAppLocation off the main thread: a direct call on a worker thread,
            // AsyncTask.execute from the main thread. Retries re-enter here from the SDK callback.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                requestAppLocation(context);
            } else {
                AsyncTask.execute(new Runnable() {

                    @Override
                    public void run() {
                        requestAppLocation(context);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("LocationManagerinit Location exception :" + e.getLocalizedMessage());
        }
    }

    public void removeLocationChangedListener(LocationSource.OnLocationChangedListener listener) {
        if (listener == null) {
            return;
        }
        if (mapListeners == null) {
            return;
        }
        mapListeners.remove(listener);
    }

    public void removeLocationFailListener(OnLocationFailListener listener) {
        if (listener == null) {
            return;
        }
        if (failListeners == null || failListeners.isEmpty()) {
            return;
        }
        failListeners.remove(listener);
    }

    public void removeOptionLocationListener(OptionLocationListener listener) {
        if (listener == null) {
            return;
        }
        if (optionListeners == null) {
            return;
        }
        optionListeners.remove(listener);
    }

    /**
     * 销毁定位客户端
     */
    public void destroyLocationClient() {
        // Nulling the field lets the next startLocation build a new client through
        // prepareLocationClient.
        if (locationClient != null) {
            //销毁定位对象
            locationClient.onDestroy();
            locationClient = null;
            removeTimerCallbacks();
        }
    }

    /**
     * 返回上一次定位的结果
     *
     * @return AMapLocation
     */
    public AMapLocation getCurrentAMapLocation() {
        // The fallback check may start an asynchronous refresh, but this call still returns the
        // value held now, possibly null.
        checkLocationFallback();
        return lastLocation;
    }

    /**
     * 先移除定时消息，然后重新开启定时定位
     */
    public void resetLocationTimer() {
        // Same preconditions as startLocationTimer: cache on, context set, permission granted.
        if (!isOpenLocationCache) {
            return;
        }

        if (appContext == null) {
            return;
        }

        if (!LocationManagerUtil.INSTANCE.hasLocationPermission(appContext)) {
            return;

        }
        if (null != locationHandler) {
            locationHandler.removeMessages(MSG_TIMER_LOCATION);
            startLocationTimer();
        }
    }

    public String getSensorInfo() {
        // Empty string when no sensor manager is present; otherwise the collector's user feature
        // JSON.
        if (sensorManager == null) {
            return "";
        }
        return sensorManager.getUserFeatureJson();
    }

    public String getSensorSummary() {
        return sensorManager.getCurrentFeatureJson();
    }

    public LatLng getCurrentLatLng() {
        AMapLocation location = getCurrentAMapLocation();
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
        // (0, 0) means no fix, the same value isLocationInvalid rejects.
        return new LatLng(0, 0);
    }

    /**
     * 获取上次定位获取到的地址信息
     * 注意：如果客户端没有请求此数据，返回的数据是空数据
     *
     * @return String
     */
    @Deprecated
    public String getFormatAddress() {
        if (lastRegeocodeResult == null || lastRegeocodeResult.getRegeocodeAddress() == null) {
            return "";
        }
        return lastRegeocodeResult.getRegeocodeAddress().getFormatAddress();
    }

    public String getCity() {
        // Falls back to the value saved by saveLocationToPrefs when there is no fix or its city is
        // empty; empty string when the preferences were never opened.
        if (lastLocation == null || TextUtils.isEmpty(lastLocation.getCity())) {
            if (cityPrefs != null) {
                return cityPrefs.getString("lastCity", "");
            }
            return "";
        }
        return lastLocation.getCity();
    }

    public String getCityCode() {
        // Same fallback as getCity, each getter reading its own preferences key written by
        // saveLocationToPrefs.
        if (lastLocation == null || TextUtils.isEmpty(lastLocation.getCityCode())) {
            if (cityPrefs != null) {
                return cityPrefs.getString("lastCityCode", "");
            }
            return "";
        }
        return lastLocation.getCityCode();
    }

    public String getAdCode() {
        if (lastLocation == null || TextUtils.isEmpty(lastLocation.getAdCode())) {
            if (cityPrefs != null) {
                return cityPrefs.getString("lastAdCode", "");
            }
            return "";
        }
        return lastLocation.getAdCode();
    }

    public String getDistrict() {
        if (lastLocation == null || TextUtils.isEmpty(lastLocation.getDistrict())) {
            if (cityPrefs != null) {
                return cityPrefs.getString("lastDistrict", "");
            }
            return "";
        }
        return lastLocation.getDistrict();
    }

    public String getStreet() {
        if (lastLocation == null || TextUtils.isEmpty(lastLocation.getStreet())) {
            if (cityPrefs != null) {
                return cityPrefs.getString("lastStreet", "");
            }
            return "";
        }
        return lastLocation.getStreet();
    }

    public String getStreetNumber() {
        if (lastLocation == null || TextUtils.isEmpty(lastLocation.getStreetNum())) {
            if (cityPrefs != null) {
                return cityPrefs.getString("lastStreetNumber", "");
            }
            return "";
        }
        return lastLocation.getStreetNum();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Listener of the continuous client only; one-shot and app-start clients use their own
        // anonymous listeners.
        if (amapLocation == null) {
            return;
        }
        Logger.debugLog("LocationManager " + businessScenes.toString() + " " + amapLocation.toStr());
        // Error code 12, which this code treats as permission denied, moves the start time to now
        // and waits, so the first logged duration counts from the last denied callback.
        if (!isFirstLocationRecorded) {
            if (amapLocation.getErrorCode() == 12) {
                Logger.debugLog("onLocationChanged:permission denied");
                firstRequestTime = SystemClock.elapsedRealtime();
                requestStartTime = firstRequestTime;
            } else {
                LocationConsumeTimeUtil.INSTANCE.logLocationTime(firstRequestTime, amapLocation);
                Logger.debugLog("onLocationChanged:recorded");
                isFirstLocationRecorded = true;
            }
        }
        if (!isLogReported && isTiming) {
            reportLocationLog(amapLocation.getErrorCode() == 0);
        }
        if (optionListeners != null) {
            try {
                for (OptionLocationListener listener : optionListeners) {
                    final String businessId = listener.getBusinessOption().getBusinessId();
                    // Minimum gap is the option's interval but never under 1000 ms: 500 gives
                    // 1000, 5000 gives 5000. Failures are held back inside the window too but
                    // don't open a new one.
                    long interval = 1000L;
                    if (listener.getBusinessOption().getInterval() > 1000) {
                        interval = listener.getBusinessOption().getInterval();
                    }
                    final Long minInterval = interval;

                    Long lastTime = listenerLastSendTime.get(businessId);
                    if (lastTime == null) {
                        lastTime = Long.valueOf(0);
                    }
                    if (System.currentTimeMillis() - lastTime < minInterval) {
                        continue;
                    }
                    // Each listener has its own try, so one throwing listener doesn't stop
                    // delivery to the rest.
                    try {
                        if (amapLocation.getErrorCode() == 0) {
                            listener.onLocationSuccess(amapLocation);
                            listenerLastSendTime.put(businessId, System.currentTimeMillis());
                        } else {
                            String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                            listener.onLocationFail(amapLocation.getErrorCode(), amapLocation.getErrorInfo());
                            Log.e(TAG, errText);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "location changed", e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(TAG, "onLocationChanged location :" + e.getLocalizedMessage());
            }
        }
        if (amapLocation.getErrorCode() == 0) {
            // The fix is stored before any listener runs, so getCurrentAMapLocation inside a
            // listener already sees it.
            updateAMapLocation(amapLocation);
            if (defaultListener != null) {
                defaultListener.onLocationSuccess(amapLocation);
            }
            resetLocationTimer();
            // Started on the first successful fix; the flag clears only when start doesn't throw,
            // so a failed start is tried again on the next fix. The flag also gates
            // checkLocationFallback's immediate refresh.
            if (needSplashStart) {
                try {
                    HLMapSplash.INSTANCE.start(appContext, 5 * 60 * 1000L, 30, 30);
                    needSplashStart = false;
                } catch (Exception e) {
                    Logger.debugLog("信息采集组件启动失败");
                }
            }
            // 地图定位接口返回
            if (null != mapListeners) {
                try {
                    final List<LocationSource.OnLocationChangedListener> listeners = mapListeners;

                    for (LocationSource.OnLocationChangedListener listener : listeners) {
                        try {
                            listener.onLocationChanged(amapLocation);
                        } catch (Exception e) {
                            Log.e(TAG, "location changed", e);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
            // Failures go to the fail listeners and are logged; map listeners and lastLocation are
            // left untouched.
            notifyLocationFail(amapLocation.getErrorCode(), amapLocation.getErrorInfo());
            Logger.e(TAG, errText);
        }
    }

    @Deprecated
    public String getRegeocodeCityCode() {
        if (lastRegeocodeResult == null || lastRegeocodeResult.getRegeocodeAddress() == null
                || TextUtils.isEmpty(lastRegeocodeResult.getRegeocodeAddress().getCityCode())) {
            return "";
        }
        return lastRegeocodeResult.getRegeocodeAddress().getCityCode();
    }

    @Deprecated
    public String getRegeocodeAdCode() {
        if (lastRegeocodeResult == null || lastRegeocodeResult.getRegeocodeAddress() == null
                || TextUtils.isEmpty(lastRegeocodeResult.getRegeocodeAddress().getAdCode())) {
            return "";
        }
        return lastRegeocodeResult.getRegeocodeAddress().getAdCode();
    }

    public void enableBackgroundLocation() {
        if (locationClient != null) {
            // Acts on the continuous client only; with no client the call does nothing and logs
            // nothing.
            locationClient.enableBackgroundLocation(BACKGROUND_NOTIFICATION_ID, buildBackgroundNotification());
            LocationConsumeTimeUtil.INSTANCE.logEvent("enableBackgroundLocation", "true");
        }
    }

    public void disableBackgroundLocation() {
        if (locationClient != null) {
            locationClient.disableBackgroundLocation(true);
            LocationConsumeTimeUtil.INSTANCE.logEvent("disableBackgroundLocation", "false");
        }
    }

    /**
     * Runs before each client is created here. All four SDK modules get the same agreed flag for
     * both shown and agreed.
     */
    private void updatePrivacy(Context context) {
        boolean showAndAgree = PrivacyMeta.isPrivacyAgreed(context);
        //高德地图
        MapsInitializer.updatePrivacyShow(context, showAndAgree, showAndAgree);
        MapsInitializer.updatePrivacyAgree(context, showAndAgree);
        //搜索
        ServiceSettings.updatePrivacyShow(context, showAndAgree, showAndAgree);
        ServiceSettings.updatePrivacyAgree(context, showAndAgree);
        //导航
        NaviSetting.updatePrivacyAgree(context, showAndAgree);
        NaviSetting.updatePrivacyShow(context, showAndAgree, showAndAgree);
        //定位
        AMapLocationClient.updatePrivacyShow(context, showAndAgree, showAndAgree);
        AMapLocationClient.updatePrivacyAgree(context, showAndAgree);
    }

    /**
     * Wall-clock time from startTimingIfPermitted to the first callback: started at t and answered
     * at t + 1200 gives locationTime "1200". The callers check isLogReported, so it is sent once.
     */
    private void reportLocationLog(boolean locationSucceed) {
        if (isTiming) {
            isLogReported = true;
            long eventTime = System.currentTimeMillis() - timingStartTime;
            Map<String, String> extra = new HashMap<>();
            extra.put("categoryId", "Platform");
            extra.put("eventId", "map.location.info");
            extra.put("locationTime", Long.valueOf(eventTime).toString());
            extra.put("isSuccess", locationSucceed ? "1" : "0");
            HuskyAPM.saveCustomLog(extra);
        }
    }

    private static int getTargetSdkVersion(Context context) {
        // Returns 0 on null or lookup failure, which sends hasCoarsePermission to the
        // PermissionChecker branch.
        if (context == null) {
            return 0;
        }
        PackageInfo packageInfo;
        int targetSdkVersion = 0;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    /**
     * Single gate for shared state: rejects failures and zero coordinates, then updates
     * lastLocation, its timestamp, the preferences and the sensor collector together.
     */
    public void updateAMapLocation(AMapLocation amapLocation) {
        if (amapLocation == null) {
            return;
        }
        if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS && amapLocation.getLatitude() != 0 && amapLocation.getLongitude() != 0) {
            Logger.debug(TAG, "LocationManager updateAMapLocation:" + amapLocation.getLatitude());
            lastLocation = amapLocation;
            lastLocationTime = System.currentTimeMillis();
            saveLocationToPrefs(amapLocation);
            if (sensorManager != null) {
                sensorManager.onLocationChanged(amapLocation);
            }
        }
    }

    private boolean hasCoarsePermission(Context context) {
        int permissionState = 0;
        // Below API 23 it returns false, so timing never starts there; locationPermission is only
        // written on a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                permissionState = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else {
                permissionState = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            locationPermission = permissionState;
        } else {
            return false;
        }
        return true;
    }

    private void startTimingIfPermitted(Context context) {
        // Starts once per instance: isLogReported stays true after the first report, so later
        // starts are refused.
        if (!isLogReported && !isTiming && hasCoarsePermission(context)) {
            timingStartTime = System.currentTimeMillis();
            isTiming = true;
        }
    }

    private boolean isLocationProviderEnabled(Context context) {
        // True when either the GPS or the network provider is enabled.
        android.location.LocationManager locationManager = (android.location.LocationManager)
                context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        return gpsProvider || networkProvider ? true : false;
    }

    private void observeBackgroundState() {
        if (AppState.getInstance().backGroundState != null) {
            // observeForever keeps the singleton observing for the process lifetime; the refresh
            // runs when the observed value is false, only with the cache on and the last accepted
            // fix older than cacheTimeoutMs.
            AppState.getInstance().backGroundState.observeForever(new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean background) {
                    if (!background && isOpenLocationCache) {
                        if (isCacheExpired()) {
                            Logger.debug(TAG, "---App enter  background getOnceLocation---");
                            getOnceLocation(appContext, new HLLocationListener(Type.ONCE, "HLLocation"));
                        }
                    }
                }
            });
        }
    }

    private boolean isCacheExpired() {
        // With the default 180000 ms, a fix 200000 ms old counts as expired; exactly 180000 does
        // not.
        long interval = System.currentTimeMillis() - lastLocationTime;
        return interval > cacheTimeoutMs;
    }

    private void removeTimerCallbacks() {
        // Used by destroyLocationClient so no refresh fires after the client is gone.
        if (null != locationHandler) {
            locationHandler.removeMessages(MSG_TIMER_LOCATION);
            locationHandler.removeCallbacks(null);
        }
    }

    private void removeTimerMessages() {
        if (null != locationHandler) {
            locationHandler.removeMessages(MSG_TIMER_LOCATION);
        }
    }

    /**
     * 检测是否需要进行缓存定位查询
     */
    private void checkLocationFallback() {
        if (!isOpenLocationCache) {
            return;
        }

        if (appContext == null) {
            return;
        }
        try {
            // 位置无效或位于高德数据可用区域时进行兜底
            boolean isInAMapArea = isLocationInvalid(lastLocation) || isInAMapArea(lastLocation);
            if (isInAMapArea) {
                Logger.debug(TAG, "getCurAMapLocation失败");
                if (isOpenLocationCache) {
                    Logger.debug(TAG, "getCurAMapLocation == null, ABOpen");
                    if (isEternalMode && !needSplashStart) {
                        Logger.debug(TAG, "getCurAMapLocation == null, 发次单次定位兜底");
                        triggerOnceCacheLocation();
                    } else if (isCacheExpired()) {
                        startLocationTimer();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "e:" + e.getLocalizedMessage());
        }
    }

    private void prepareLocationClient(Context context) {
        if (context == null) {
            return;
        }
        // Preferences are opened even when a client already exists; the client is created with
        // this instance as listener and the shared option, and the receiver is registered only for
        // a new client.
        cityPrefs = context.getApplicationContext().getSharedPreferences("sp_last_location_city", Context.MODE_PRIVATE);
        if (locationClient == null) {
            try {
                //初始化定位client
                locationClient = new AMapLocationClient(context.getApplicationContext());
                if (locationClient != null) {
                    //设置定位监听
                    locationClient.setLocationListener(this);
                }

                initClientOption();
                if (locationClient != null && clientOption != null) {
                    //给定位客户端对象设置定位参数
                    locationClient.setLocationOption(clientOption);
                }
                //注册定位服务开关变化广播
                registerProviderReceiver(context);
                LocationConsumeTimeUtil.INSTANCE.logEvent("prepareLocationClient", "prepareLocationClient");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestAppLocation(final Context context) {
        // Separate one-shot client; its result reaches updateAMapLocation and defaultListener but
        // not the option, map or fail listeners.
        final HLLocationClient locationClient = MapFactory.createLocationClient(context.getApplicationContext());
        BackgroundLocationManager.INSTANCE.setContext(context);
        if (locationClient == null) {
            return;
        }
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果
        locationOption.setOnceLocation(true);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        final int requestId = ThreadLocalRandom.current().nextInt();
        requestTimeMap.put(requestId, SystemClock.elapsedRealtime());
        // Created only if startLocation hasn't made one; otherwise the existing listener, possibly
        // tagged ETERNA, reports these results.
        if (defaultListener == null) {
            defaultListener = new HLLocationListener(Type.ONCE, "HLApp");
        }
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation == null) {
                    Logger.debugLog("LocationManager-------- initAppLocation aMapLocation is null --------");
                    // A null result and a failure both retry by running initAppLocation again,
                    // which builds a new client; they share one retry budget.
                    if (retryCount < MAX_RETRY_COUNT) { // 最多重试三次
                        retryCount++;
                        initAppLocation(appContext);
                    }
                } else {
                    if (aMapLocation.getErrorCode() != 12) { // 权限被拒绝时不统计耗时
                        Long requestTime = requestTimeMap.get(requestId);
                        LocationConsumeTimeUtil.INSTANCE.logLocationTime(requestTime, aMapLocation);
                    }
                    if (!isLogReported && isTiming) {
                        reportLocationLog(aMapLocation.getErrorCode() == 0);
                    }
                    // On success the listener reports before updateAMapLocation stores the fix.
                    if (aMapLocation.getErrorCode() == 0) {
                        Logger.debugLog("LocationManager-------- initAppLocation success --------");
                        if (defaultListener != null) {
                            defaultListener.onLocationSuccess(aMapLocation);
                        }
                        updateAMapLocation(aMapLocation);
                    } else {
                        Logger.debugLog("LocationManager-------- initAppLocation fail --------");
                        if (defaultListener != null) {
                            defaultListener.onLocationFail(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                        }
                        if (retryCount < MAX_RETRY_COUNT) { // 最多重试三次
                            retryCount++;
                            initAppLocation(appContext);
                        }
                    }
                }
                // Each client serves one callback and is destroyed afterwards, whatever the
                // outcome.
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
        });
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void saveLocationToPrefs(AMapLocation amapLocation) {
        if (amapLocation == null) {
            return;
        }
        // Writes only when both city and city code are present, and writes all six keys together
        // so stored values come from one fix; nothing is saved while cityPrefs is null.
        if (!TextUtils.isEmpty(amapLocation.getCity()) && !TextUtils.isEmpty(amapLocation.getCityCode())) {
            if (cityPrefs != null) {
                SharedPreferences.Editor editor = cityPrefs.edit();
                editor.putString("lastCity", amapLocation.getCity());
                editor.putString("lastCityCode", amapLocation.getCityCode());
                editor.putString("lastAdCode", amapLocation.getAdCode());
                editor.putString("lastDistrict", amapLocation.getDistrict());
                editor.putString("lastStreet", amapLocation.getStreet());
                editor.putString("lastStreetNumber", amapLocation.getStreetNum());
                editor.apply();
            }
        }
    }

    public interface OnLocationFailListener {
        void onLocationFail(int errorCode, String msg);
    }

    /**
     * The ordinal is sent as getType in result events; only ONCE and ETERNA are assigned in this
     * class.
     */
    enum Type {
        ONCE,
        CACHE,
        ETERNA,
        SYSTEM,
        AMAP,
        NULL
    }

    class ProviderChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On any provider change, restarts the continuous client if GPS or network is on;
            // turning providers off does nothing here.
            if (isLocationProviderEnabled(context)) {
                if (locationClient != null) {
                    Logger.debug(TAG, "LocationClient startLocation");
                    locationClient.startLocation();
                }
            }
        }
    }

    /**
     * Reporting-only listener: the AMap callback is empty, while the success and fail methods
     * record the callback time and send a result event.
     */
    class HLLocationListener implements AMapLocationListener, LocationListener {
        String businessSceneId;
        Type type;

        public HLLocationListener(Type type, String key) {
            this.type = type;
            this.businessSceneId = key;
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
        }


        @Override
        public void onLocationSuccess(AMapLocation amapLocation) {
            // 记录定位次数和时长
            lastCallbackTime = SystemClock.elapsedRealtime();
            Logger.debug(TAG, String.valueOf("onLocationSuccess location :" + (amapLocation != null)));
            // The fix is dereferenced, so callers must pass a non-null location; every caller in
            // this class does.
            reportLocationUbt(type, amapLocation.getLatitude(), amapLocation.getLongitude(), true);
        }

        @Override
        public void onLocationFail(int i, String s) {
            lastCallbackTime = SystemClock.elapsedRealtime();
            // Failures report coordinates 0, 0 and result "2".
            reportLocationUbt(type, 0, 0, false);
            Logger.debug(TAG, "getchace loacation onLocationFail:" + s);
        }
    }

    private static class LocationManagerHolder {
        private static final LocationManager INSTANCE = new LocationManager();
    }

    public class LocationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A timer fire refreshes only if the cache is still enabled and expired at that
            // moment, so a fix received meanwhile makes it do nothing.
            if (msg.what == MSG_TIMER_LOCATION) {
                if (isOpenLocationCache && appContext != null && isCacheExpired()) {
                    triggerOnceCacheLocation();
                }
            } else if (msg.what == MSG_CANCEL_TIMER) {
                // Drops a pending refresh and leaves other messages alone.
                removeMessages(MSG_TIMER_LOCATION);
            }
        }

    }
}
