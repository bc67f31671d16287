/*
 * Tracks live SearchAddrMapActivity and PuHuiFlutterActivity instances and uses the count to pick
 * transition animations. The first such screen slides in with translate_top and a lone one leaves
 * with translate_bottom. A screen opened or closed while another tracked screen exists switches
 * with no animation. Entries are added on create and removed on destroy.
 */
package com.cytavel.middle.poi_bundle.search.presenter

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.cytavel.middle.ph_car_middle_bundle.flutter.PuHuiFlutterActivity
import com.cytavel.middle.poi_bundle.search.view.SearchAddrMapActivity

class PoiActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Holds strong references from onActivityCreated until onActivityDestroyed; only the size is
     * ever read.
     */
    private val activities = mutableListOf<Activity>()

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        if (activity != null && (activity is SearchAddrMapActivity || activity is PuHuiFlutterActivity)) {
            activities.add(activity)
        }

        if (activity is SearchAddrMapActivity || activity is PuHuiFlutterActivity) {
            // The size is checked after the add. A first tracked screen sees 1 and gets
            // translate_top; a second one created over it sees 2 and gets 0, meaning no animation.
            activity.overridePendingTransition(
                if (activities.size > 1) {
                    0
                } else {
                    com.cytavel.majia.R.anim.translate_top
                }, 0
            )
        }
    }

    override fun onActivityStarted(activity: Activity?) {

    }

    override fun onActivityResumed(activity: Activity?) {

    }

    override fun onActivityPaused(activity: Activity) {
        // On pause the list still contains this activity. With two tracked screens open, the
        // paused one exits with no animation; only a lone screen uses translate_bottom.
        if (activity is SearchAddrMapActivity || activity is PuHuiFlutterActivity) {
            activity.overridePendingTransition(
                0, if (activities.size > 1) {
                    0
                } else {
                    com.cytavel.majia.R.anim.translate_bottom
                }
            )
        }
    }

    override fun onActivityStopped(activity: Activity?) {

    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {
        if (activity != null && (activity is SearchAddrMapActivity || activity is PuHuiFlutterActivity)) {
            activities.remove(activity)
        }
    }
}
