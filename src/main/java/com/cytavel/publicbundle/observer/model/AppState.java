package com.cytavel.publicbundle.observer.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

/**
 * Whether the app is in the background and which of its activities is on top, followed through
 * the activity lifecycle once {@link #init(Application)} has run. The app is in the background
 * while none of its activities is started; {@link #backGroundState} receives true on the way to
 * the background and false on the way back.
 */
public class AppState implements Application.ActivityLifecycleCallbacks {

    private static final AppState INSTANCE = new AppState();

    public final MutableLiveData<Boolean> backGroundState = new MutableLiveData<>();

    private int startedCount;

    private volatile String topActivity;

    private boolean registered;

    private AppState() {
    }

    public static AppState getInstance() {
        return INSTANCE;
    }

    /** Starts following the app's activities; later calls do nothing. */
    public synchronized void init(Application application) {
        if (!registered) {
            registered = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isBackGround() {
        return startedCount <= 0;
    }

    /** The class name of the last resumed activity, or null before any. */
    public String getTopActivity() {
        return topActivity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            backGroundState.setValue(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                backGroundState.setValue(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
