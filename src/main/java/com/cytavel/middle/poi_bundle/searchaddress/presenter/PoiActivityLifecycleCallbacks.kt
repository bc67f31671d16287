/*
 * Counts the open search screens of two kinds and uses that count to pick their transitions. The
 * first such screen slides in from the top and, while it is the only one left, slides out at the
 * bottom. Screens opened on top of another get no animation. A screen joins the list when it is
 * created and leaves it when it is destroyed.
 */
package com.cytavel.middle.poi_bundle.searchaddress.presenter

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.cytavel.middle.ph_car_middle_bundle.flutter.PuHuiFlutterActivity
import com.cytavel.middle.poi_bundle.searchaddress.view.SearchAddrMapActivity

/**
 * 根据已打开的搜索相关页面数量设置转场动画
 */
class PoiActivityLifecycleCallbacks(private val rootActivity: Activity) :
    Application.ActivityLifecycleCallbacks {

    /**
     * Search screens that have been created and not yet destroyed.
     */
    private val activities: MutableList<Activity> = ArrayList()
    private fun isSearchHitch(activity: Activity?): Boolean {
        return (activity != null
                && (activity is SearchAddrMapActivity
                || activity is PuHuiFlutterActivity))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (isSearchHitch(activity)) {
            activities.add(activity)
        }
        if (activity is SearchAddrMapActivity || activity is PuHuiFlutterActivity) {
            // The new activity is already in the list, so a size of 1 means it is the first and
            // gets translate_top. A second one sees size 2 and gets no animation.
            activity.overridePendingTransition(
                    if (activities.size > 1) 0 else com.cytavel.majia.R.anim.translate_top,
                    0
            )
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (isSearchHitch(activity)) {
            activities.remove(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity is SearchAddrMapActivity || activity is PuHuiFlutterActivity) {
            // A paused screen stays in the list until it is destroyed. So the last remaining one
            // (size 1) plays translate_bottom, and with two open, pausing either plays nothing.
            activity.overridePendingTransition(
                    0,
                    if (activities.size > 1) 0 else com.cytavel.majia.R.anim.translate_bottom
            )
        }
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }
}
