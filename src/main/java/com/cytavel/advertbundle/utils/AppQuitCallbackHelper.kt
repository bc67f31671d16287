/*
 * Watches activity lifecycles for the whole application and calls the quit listener once, when an
 * activity whose exact class is mainActivityClass is destroyed. Only onActivityDestroyed acts;
 * every other callback is empty.
 */
package com.cytavel.advertbundle.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 安全退出应用的帮助类
 * 作用:主Activity销毁时通知退出监听
 */
class AppQuitCallbackHelper(application: Application, private val mainActivityClass: Class<out Activity>, private val quitListener: AppQuitListener) :Application.ActivityLifecycleCallbacks{

    /**
     * Registration happens in the constructor, so creating the helper is enough to start watching.
     */
    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        //nothing
    }

    override fun onActivityDestroyed(activity: Activity?) {
        // This compares classes for equality rather than using instanceof, so a subclass of
        // mainActivityClass doesn't trigger the listener.
        if (activity !=null && activity.javaClass==mainActivityClass){
            quitListener.onAppQuit()
            // Unregistering right after notifying means the listener fires at most once per
            // helper.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityPaused(activity: Activity?) {
        //nothing
    }

    override fun onActivityResumed(activity: Activity?) {
        //nothing
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        //nothing
    }

    override fun onActivityStarted(activity: Activity?) {
        //nothing
    }

    override fun onActivityStopped(activity: Activity?) {
        //nothing
    }
}
