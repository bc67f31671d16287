/*
 * Holds the single recorder that turns events into log entries, stamps them with device, app and
 * user data, and sends them to storage or straight to upload. Setup runs in order: initConfig
 * gives the upload scheduler its url and keeps the InitConfig, then the first recorded event calls
 * beforeRecordInit, which opens the database and fills device info through init. Each record
 * passes through innerRecordUbtEvent and createUbtLogData, which read the shared UBTGlobalInfo and
 * optional dynamic properties. Normal logs are saved, and a batch upload is requested once more
 * than 20 are stored. Log listeners hear each built entry, and event listeners hear each recorded
 * event.
 */
package com.talrelia.ckubt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talrelia.ckubt.config.InitConfig;
import com.talrelia.ckubt.database.DbUbtLogStorage;
import com.talrelia.ckubt.event.UBTBaseEvent;
import com.talrelia.ckubt.event.UBTDebug;
import com.talrelia.ckubt.event.UBTEvent;
import com.talrelia.ckubt.event.UBTException;
import com.talrelia.ckubt.model.EntityMata;
import com.talrelia.ckubt.model.LogCondition;
import com.talrelia.ckubt.model.UbtLogData;
import com.talrelia.ckubt.utils.AppUtils;
import com.talrelia.ckubt.utils.DateTimeUtils;
import com.talrelia.ckubt.utils.DeviceUtil;
import com.talrelia.ckubt.utils.NetworkUtil;
import com.talrelia.ckubt.utils.Preconditions;
import com.talrelia.ckubt.utils.SystemUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志记录器
 *
 */

public final class UBTEventRecorder {

    private static final String TAG = "UBTEventRecorder";

    /**
     * True once beforeRecordInit has begun; recording and postData both read it to decide whether
     * to go on.
     */
    public boolean isHasInit() {
        return hasInit;
    }

    /**
     * Lazy holder: the JVM creates INSTANCE on the first getInstance call, under
     * class-initialisation locking.
     */
    private static final class SINGLETON {
        private static final UBTEventRecorder INSTANCE = new UBTEventRecorder();
    }

    /**
     * When false, innerRecordUbtEvent drops every record and isAllowPost never asks for an upload.
     */
    private boolean isTrackEnable = true;

    /**
     * Queried for each built entry, so its values are the ones current at record time.
     */
    private GlobalTrackDynamicProperties dynamicProperties;
    private boolean enableDebug = false;
    private UBTGlobalInfo ubtInfo = new UBTGlobalInfo();

    /**
     * Deprecated single listener, notified before the listeners in eventRecorderListeners.
     */
    private UbtRecorderListener listener;
    /**
     * Copy-on-write lists let listeners be added or removed while a notification loop is
     * iterating.
     */
    private List<UbtRecorderListener> eventRecorderListeners = new CopyOnWriteArrayList<>();
    private List<UbtLogListener> ubtLogListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the upload thread in postData and the recording threads see the flag once
     * beforeRecordInit sets it.
     */
    private volatile boolean hasInit = false;

    private Context context;
    private InitConfig mInitConfig;

    /**
     * Used by save, by isAllowPost's count, and by the upload path through getLogStorage.
     */
    private UbtLogStorage logStorage = new DbUbtLogStorage();

    private UBTEventRecorder() {
    }

    public static UBTEventRecorder getInstance() {
        return SINGLETON.INSTANCE;
    }

    public void init(Context ctx) {
        init(ctx, false);
    }

    /**
     * Keeps the application context, which createUbtLogData later uses for carrier and network
     * lookups.
     */
    public void init(Context ctx, boolean enableDebug) {
        Preconditions.checkNotNull(ctx, "ctx can not be null!");
        this.context = ctx.getApplicationContext();
        this.enableDebug = enableDebug;

        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks only for basic package data; a missing package leaves packageInfo null,
            // and the version falls back to a fixed text.
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (packageInfo != null) {
            ubtInfo.setAppVersion(packageInfo.versionName);
        } else {
            ubtInfo.setAppVersion("unKnow app version");
        }

        ubtInfo.setAppType(AppUtils.getApplicationName(ctx));
        ubtInfo.setPlatform("Android");

        ubtInfo.setDeviceId(SystemUtils.getImei(context));
        ubtInfo.setDeviceModel(Build.MODEL);
        ubtInfo.setManufacturer(Build.BRAND);
        ubtInfo.setOs("Android");
        ubtInfo.setOsVersion(Build.VERSION.RELEASE);

        ubtInfo.setScreenHeight(DeviceUtil.getDeviceHeight(context));
        ubtInfo.setScreenWidth(DeviceUtil.getDeviceWidth(context));

    }

    /**
     * Must run before the first record, because beforeRecordInit reads mInitConfig for its context
     * and debug flag, and createUbtLogData reads the user config set here.
     */
    public void initConfig(InitConfig initConfig, IUBTGlobalInfoConfig config) {
        UBTPostScheduler.getInstance().init(initConfig.getUrl(), initConfig.getContext());
        mInitConfig = initConfig;
        ubtInfo.setOtherConfig(config);
    }

    /**
     * Replaces the user-level config without touching the upload url.
     */
    public void config(IUBTGlobalInfoConfig config) {
        ubtInfo.setOtherConfig(config);
    }

    @Deprecated
    public void config(UBTGlobalInfoConfig config) {
        ubtInfo.setOtherConfig(config);
    }


    public void setGlobalTrackDynamicProperties(GlobalTrackDynamicProperties properties) {
        dynamicProperties = properties;
    }

    /**
     * use {@link #addRecordListener(UbtRecorderListener)}
     *
     * @param listener
     */
    @Deprecated
    public void setRecordListener(UbtRecorderListener listener) {
        this.listener = listener;
    }

    public void addRecordListener(UbtRecorderListener eventRecorderListenr) {
        eventRecorderListeners.add(eventRecorderListenr);
    }

    public void addUbtLogListener(UbtLogListener ubtLogListener) {
        ubtLogListeners.add(ubtLogListener);
    }

    public void removeUbtLogListener(UbtLogListener ubtLogListener) {
        ubtLogListeners.remove(ubtLogListener);
    }

    /**
     * ubtInfo is assigned when the recorder is built, so this returns whatever config initConfig
     * or config last stored.
     */
    public IUBTGlobalInfoConfig getUBTGlobalInfoConfig() {
        return ubtInfo == null ? null : ubtInfo.getOtherConfig();
    }

    /**
     * 以普通策略记录事件
     *
     * @param event
     */
    public void recordEvent(UBTEvent event) {
        recordEvent(event, UploadStrategy.NORMAL);
    }


    /**
     * use {@link #recordEvent(UBTBaseEvent, UploadStrategy)}
     *
     * @param event
     */
    @Deprecated
    public void recordEvent(UBTEvent event, boolean isImmediately) {
        // true maps to IMMEDIATELY and false to NORMAL.
        recordEvent(event, isImmediately ? UploadStrategy.IMMEDIATELY : UploadStrategy.NORMAL);
    }

    /**
     * Records the event under its type; an exception brings its stack trace. Event listeners are told after.
     */
    public void recordEvent(UBTBaseEvent event, UploadStrategy uploadStrategy) {
        // Only a UBTException carries a stack trace; every other event type passes null as the
        // exception text.
        String stackTrace = event instanceof UBTException ? ((UBTException) event).getStackTrace() : null;
        innerRecordUbtEvent(uploadStrategy, event.getType(), event.getEventID(), event.getDescription(), stackTrace, event.getParams());
        // Runs even when innerRecordUbtEvent returned early because tracking is off or setup is
        // missing, so event listeners can hear events that were never logged.
        notifyEventListener(event);
    }

    /**
     * 通知事件监听器
     *
     * @param ubtEvent
     */
    private void notifyEventListener(UBTBaseEvent ubtEvent) {
        if (listener != null) {
            listener.onRecordEvent(ubtEvent);
        }

        for (UbtRecorderListener eventListenr : eventRecorderListeners) {
            eventListenr.onRecordEvent(ubtEvent);
        }
    }

    /**
     * 通知
     *
     * @param eventType  数据的类型
     * @param ubtLogData 需要通知的数据
     */
    private void notifyAllUbtLogListener(String eventType, UbtLogData ubtLogData) {
        for (UbtLogListener ubtLogListener : ubtLogListeners) {
            ubtLogListener.onUbtRecord(eventType, ubtLogData);
        }
    }

    /**
     * 记录和格式化数据
     *
     * @param eventType
     * @param logKey
     * @param messagestring
     * @param exceptionstring
     * @param params
     */
    private void innerRecordUbtEvent(UploadStrategy uploadStrategy, String eventType, String logKey, String messagestring, String exceptionstring, Map<String, ?> params) {

        if (!isTrackEnable) {
            return;
        }

        // The first record triggers the one-time setup; records are dropped while the flag stays
        // false.
        if (!UBTEventRecorder.getInstance().isHasInit()) {
            UBTEventRecorder.getInstance().beforeRecordInit();
        }

        if (!UBTEventRecorder.getInstance().isHasInit()) {
            return;
        }

        // The log time is taken here, when the event is recorded, not when it is uploaded.
        UbtLogData ubtLogData = createUbtLogData(logKey, messagestring, exceptionstring, new Date(), params);

        // IMMEDIATELY skips storage: the entry goes to the upload thread and is never saved, so it
        // is not part of later batches.
        if (uploadStrategy == UploadStrategy.IMMEDIATELY) {
            //立即发送
            UBTPostScheduler.getInstance().postImmediately(eventType, ubtLogData);
        } else {
            //存储
            logStorage.save(eventType, ubtLogData);
            //检查
            if (isAllowPost()) {
                // With 20 entries stored, saving one more makes 21, which passes isAllowPost and
                // queues a batch upload.
                UBTPostScheduler.getInstance().doPost();
            }
        }

        // Log listeners are told once the save or the send request is made; the immediate send
        // itself runs later on the upload thread.
        notifyAllUbtLogListener(eventType, ubtLogData);

    }

    /**
     * Synchronized and flag-guarded, so concurrent first records and the upload thread's postData
     * run setup once; the flag is set before setup runs.
     */
    public synchronized void beforeRecordInit() {
        if (!hasInit) {
            hasInit = true;
            UBTNoCipherManager.getInstance().init(mInitConfig.getContext());
            // Database setup comes first, then init fills app and device data from the InitConfig
            // context.
            UBTEventRecorder.getInstance().init(mInitConfig.getContext(), mInitConfig.isEnableDebug());
        }
    }

    public void recordDebug(UBTDebug bug) {
        recordEvent(bug, UploadStrategy.NORMAL);
    }

    public void recordException(UBTException e) {
        recordEvent(e, UploadStrategy.NORMAL);
    }

    public boolean isDebug() {
        return enableDebug;
    }

    /**
     * 可以控制数据的发送
     * 默认为true
     *
     * @param enable
     */
    public void setTrackEnable(boolean enable) {
        isTrackEnable = enable;
    }

    public boolean isTrackEnable() {
        return isTrackEnable;
    }

    /**
     * 允许post的条件
     *
     * @return
     */
    boolean isAllowPost() {
        // Counts all stored entries: at exactly 20 nothing is posted, and at 21 a post is allowed.
        return isTrackEnable && logStorage.totalUbtLogCount() > 20;
    }

    public UbtLogStorage getLogStorage() {
        return logStorage;
    }

    /**
     * Builds one entry: the event id becomes the metric, the message and stack trace are copied,
     * and the condition gathers device, app, network and user fields.
     */
    private UbtLogData createUbtLogData(String logKey, String messagestring, String exceptionstring, Date logtime, Map<String, ?> params) {

        UbtLogData ubtLogData = new UbtLogData();
        //1.配置entityMeta
        EntityMata entityMata = new EntityMata();
        entityMata.setMetric(logKey);
        ubtLogData.setEntityMata(entityMata);

        //2.配置其他一般数据
        ubtLogData.setMessage(messagestring);
        ubtLogData.setException(exceptionstring);

        //3.配置condition
        LogCondition logCondition = new LogCondition();
        // Reads the user config on every record, so a change made through config shows in the next
        // entry; a config must be set before recording.
        logCondition.setSsid(ubtInfo.getOtherConfig().getSsid());
        // Timestamp text with millisecond precision.
        logCondition.setLogTime(DateTimeUtils.getFormat(logtime, "yyyy-MM-dd HH:mm:ss.SSS"));
        logCondition.setAppVersion(ubtInfo.getAppVersion());
        // IP, carrier and network type are looked up again for each entry rather than cached in
        // ubtInfo.
        logCondition.setIp(SystemUtils.getIp());
        logCondition.setDeviceId(ubtInfo.getDeviceId());
        logCondition.setManufacturer(ubtInfo.getManufacturer());
        logCondition.setDeviceModel(ubtInfo.getDeviceModel());
        logCondition.setOS(ubtInfo.getOs());
        logCondition.setOSVersion(ubtInfo.getOsVersion());
        logCondition.setScreenHeight(String.valueOf(ubtInfo.getScreenHeight()));
        logCondition.setScreenWidth(String.valueOf(ubtInfo.getScreenWidth()));


        logCondition.setCarrier(NetworkUtil.getProvidersName(context));
        logCondition.setNetwork(NetworkUtil.getNetWorkTypeString(context));
        logCondition.setUtmSource(ubtInfo.getOtherConfig().getUtmSource());
        logCondition.setAppType(ubtInfo.getAppType());
        logCondition.setPlatform(ubtInfo.getPlatform());
        logCondition.setUserGuid(ubtInfo.getOtherConfig().getUserGuid());

        //3.1 put 全局动态数据
        logCondition.putAll(ubtInfo.getOtherConfig().getGlbConfig());

        //4. 如果设置动态参数
        if (dynamicProperties != null) {
            // Extra key sets are added in a fixed order: the global config, then these dynamic
            // properties, then the event's own params.
            HashMap<String, String> globalTrackProperties = dynamicProperties.getDynamicTrackProperties();
            if (globalTrackProperties != null) {
                logCondition.putAll(globalTrackProperties);
            }
        }

        //5. 新增参数累加
        if (params != null) {
            logCondition.putAll(params);
        }

        ubtLogData.setCondition(logCondition);
        return ubtLogData;
    }

}
