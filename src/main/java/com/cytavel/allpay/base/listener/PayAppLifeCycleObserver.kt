/*
 * Turns activity lifecycle callbacks into app-level foreground and background events by counting
 * started activities. Subclasses override the open hooks: the foreground hook fires when the count
 * rises to 1, and the background hook fires when it drops to 0. A separate hook fires each time
 * the given host activity resumes. When needLogger is true, every callback and hook is also
 * logged.
 */
package com.cytavel.allpay.base.listener

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.cytavel.allpay.utils.AllPayLogger

abstract class PayAppLifeCycleObserver(
    private var needLogger: Boolean = false,
    private var hostActivity: Activity? = null
) : Application.ActivityLifecycleCallbacks {

    // Starts at 1: the host activity is already started when this observer is created
    private var startedCount = 1


    override fun onActivityResumed(activity: Activity) {
        if (needLogger) {
            AllPayLogger.log("onActivityResumed $activity")
        }
        // With no host activity this hook never fires; the host's first resume after registration
        // also triggers it.
        if (hostActivity != null && hostActivity == activity) {
            onHostActivityResumeAgain()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (needLogger) {
            AllPayLogger.log("onActivityPaused $activity")
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (needLogger) {
            AllPayLogger.log("onActivityCreated $activity")
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (needLogger) {
            AllPayLogger.log("onActivityDestroyed $activity")
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        if (needLogger) {
            AllPayLogger.log("onActivityStarted $activity")
        }

        // If the host was the only started activity and has stopped, the count is 0, so the next
        // start raises it to 1 and reports foreground. Further starts go past 1 and report
        // nothing.
        startedCount++

        if (startedCount == 1) {
            onEnterForeground(activity?.javaClass?.name)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (needLogger) {
            AllPayLogger.log("onActivityStopped $activity")
        }

        // Example: the host is started (count 1) and stops with no other activity started, so the
        // count reaches 0 and background is reported.
        startedCount--

        if (startedCount == 0) {
            onEnterBackground()
        }
    }

    /**
     * The default bodies only log, so an override that calls super keeps the logging.
     */
    open fun onEnterForeground(className: String?) {
        if (needLogger) {
            AllPayLogger.log("onEnterFFFForeground--------")
        }
    }

    open fun onEnterBackground() {
        if (needLogger) {
            AllPayLogger.log("onEnterBBBBackground---------")
        }
    }

    open fun onHostActivityResumeAgain(){
        if (needLogger){
            AllPayLogger.log("onHostActivityResumeAgain----------")
        }
    }
}
