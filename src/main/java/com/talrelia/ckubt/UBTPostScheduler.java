/*
 * Runs log uploads on a single background thread and starts batch uploads when the app leaves the
 * foreground. init must run first: it sets the server url on the post manager and keeps the
 * application context that start casts to Application. doPost queues an upload of all stored logs
 * unless one is marked as running, and postImmediately queues a one-off send of a single entry.
 * Both use the same executor, so tasks run in the order they are submitted.
 */
package com.talrelia.ckubt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.talrelia.ckubt.model.UbtLogData;
import com.talrelia.ckubt.utils.AppUtils;
import com.talrelia.ckubt.utils.NamedThreadFactory;
import com.talrelia.ckubt.utils.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 统一发送任务
 *
 */

public class UBTPostScheduler implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "UBTPostScheduler";
    private UBTPostManager postManager = new UBTPostManager();
    private Context mContext;
    private volatile boolean started = false;
    /**
     * Set only while postData is uploading, so doPost can still queue more uploads while one waits
     * in the executor.
     */
    private AtomicBoolean isPosting = new AtomicBoolean();
    /**
     * Uploads run one at a time, off the recording thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("ubt_post"));

    public static UBTPostScheduler getInstance() {
        return SINGLETON.INSTANCE;
    }

    private static final class SINGLETON {
        private static final UBTPostScheduler INSTANCE = new UBTPostScheduler();
    }


    private UBTPostScheduler() {
    }


    public void init(String url, Context context) {
        mContext = Preconditions.checkNotNull(context, "context can not be null").getApplicationContext();
        postManager.setUbtServerUrl(url);
    }

    /**
     * Watches the app's activities, so leaving the app posts the stored logs.
     */
    public void start() {
        // The started flag stops the callbacks from being registered twice.
        if (started) {
            return;
        }
        started = true;
        ((Application) mContext).registerActivityLifecycleCallbacks(this);
    }

    public void postImmediately(final String eventType, final UbtLogData ubtLogData) {
        executor.execute(() -> postManager.sendToServer(eventType, ubtLogData));
    }

    public void doPost() {
        if (!isPosting.get()) {
            executor.execute(this::postData);
        }
    }

    /**
     * 执行数据的上传
     */
    private void postData() {
        // Makes sure database and device setup exist on this thread before storage is read; if
        // setup has not happened, nothing is posted.
        UBTEventRecorder.getInstance().beforeRecordInit();

        if (!UBTEventRecorder.getInstance().isHasInit()) {
            return;
        }

        isPosting.set(true);
        postManager.postEventsToServer();
        isPosting.set(false);

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When isAppOnForeground reports false after an activity stops, a batch upload of the
        // stored logs is requested.
        if (!AppUtils.isAppOnForeground(activity)) {
            doPost();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
