/*
 * Opens RideRouteCalculateActivity with the route points, walk flag and end notice in its extras.
 * It keeps a callback that forwards the page's events to the caller's HelloMapNaviCallback, and
 * attachActivity records the open page so that stop can end it.
 */
package com.cytavel.map.navigator.ride

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cytavel.map.navigator.callback.HelloMapNaviCallback
import com.cytavel.map.navigator.model.HelloNaviPoi
import java.lang.ref.WeakReference

/** The ride/walk navigation page: opens RideRouteCalculateActivity and holds the page now open and its callback. */
object RideNaviPage {
    interface NaviCallback {
        fun onNaviStarted()
        fun onNaviFailed()
        fun onNaviArrived()
        fun onNaviFinished()
    }

    /**
     * Held weakly so this object never keeps a closed page alive; stop does nothing once the
     * reference is cleared or collected.
     */
    private var activity: WeakReference<RideRouteCalculateActivity>? = null
    /**
     * Each start replaces this and onNaviFinished clears it, so getNaviCallback is null before the
     * first start and after a finish.
     */
    private var naviCallback: NaviCallback? = null

    @JvmStatic
    fun getWalkModeKey() = "walk_mode"

    @JvmStatic
    fun getEndNoticeKey() = "end_notice"

    @JvmStatic
    fun getNaviCallback() = naviCallback

    fun attachActivity(page: RideRouteCalculateActivity) {
        activity = WeakReference(page)
    }

    fun detachActivity() {
        activity = null
    }

    /** Ends the navigation now open, if any. */
    fun stop() {
        activity?.get()?.stopNaviAndFinish()
    }

    fun start(context: Context, start: HelloNaviPoi, end: HelloNaviPoi, walkMode: Boolean, endNotice: String, callback: HelloMapNaviCallback) {
        naviCallback = object : NaviCallback {
            override fun onNaviStarted() = callback.onStart()
            override fun onNaviFailed() = callback.onInitFailure()
            override fun onNaviArrived() = callback.onArrive()
            override fun onNaviFinished() {
                // Cleared before onExit, so a start made from inside onExit keeps its new
                // callback.
                naviCallback = null
                callback.onExit()
            }
        }
        val intent = Intent(context, RideRouteCalculateActivity::class.java)
            .putExtra("start", start).putExtra("end", end)
            .putExtra(getWalkModeKey(), walkMode).putExtra(getEndNoticeKey(), endNotice)
        // Starting an activity from a non-Activity context needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
