/*
 * Builds a record of each screen visit and of the API requests made during it, then logs it as
 * JSON under a per-launch route id. An activity resume closes the previous page and opens a new
 * PageBean. Going to the background closes the current page and stops request collection, and
 * returning to the foreground resumes collection. Closed pages are reported on HelloLogCore's
 * handler, where the pending request list is drained into the page under the object's lock. setUp
 * must run with the Application first; until then reportStartUpPage does nothing.
 */
package com.cytavel.logger.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import com.alibaba.fastjson.JSON
import com.cytavel.logger.entity.ApiRequest
import com.cytavel.logger.entity.PageBean
import com.cytavel.logger.fetcher.HelloLogCore
import com.cytavel.logger.fetcher.HelloLogFetcher
import com.cytavel.publicbundle.logger.Logger
import java.util.ArrayList
import java.util.Date

object LifeCycleHelper {

    private const val enterForegroundEvent = "enter_foreground"

    private const val enterBackgroundEvent = "enter_background"

    private const val webActivityClassName = "com.cytavel.bundlelibrary.web.WebActivity"

    private const val flutterHostActivityClassName = "com.cytavel.flutter.platform.android.flutterboost.FlutterHostActivity"

    /**
     * The page opened by the latest resume. It is nulled after being reported on background or
     * startup, so the same page is not reported twice.
     */
    private var currentPage: PageBean? = null

    private var resumeTime: Long = 0

    /**
     * Start time that reportPage uses for the page being reported; callers copy resumeTime into it
     * just before posting that page.
     */
    private var prevTime: Long = 0

    private var userRouteId: String = ""

    /**
     * startRequest adds to this list and reportPage drains it, both under the object lock.
     */
    var requests = ArrayList<ApiRequest>()

    /**
     * Set to false on entering the background, so startRequest hands out no entries until the app
     * is in the foreground again.
     */
    var collecting = true

    private fun postPageBean(bean: PageBean?, postRightNow: Boolean) {
        bean ?: return

        val job = Runnable {
            reportPage(bean)
        }

        if (postRightNow) {
            job.run()
        } else {
            // When the handler is null, the job is not run and the page is dropped.
            HelloLogCore.instance.handler?.post(job)
        }
    }

    /**
     * Walks up the superclass chain while it stays within Activity, so a class that extends
     * FlutterHostActivity matches on its second step.
     */
    private fun checkFlutterActivityClass(clz: Class<*>): Boolean {
        if (clz.name == flutterHostActivityClassName) {
            return true
        }
        val superCls = clz.superclass
        return if (superCls != null && Activity::class.java.isAssignableFrom(superCls)) {
            checkFlutterActivityClass(superCls)
        } else {
            false
        }
    }

    private fun reportPage(bean: PageBean) {
        val eventTime = System.currentTimeMillis()
        bean.enterTime = HelloLogCore.dateFormat.format(Date(prevTime))
        bean.awayTime = HelloLogCore.dateFormat.format(Date())
        bean.duration = eventTime - prevTime
        // Copy and clear happen under one lock, so a request that startRequest adds between them
        // is not lost. Both methods lock this same object, and the lock is reentrant.
        synchronized(this) {
            copyRequestsTo(bean.zRequest)
            clearRequests()
        }
        bean.requestCount = bean.zRequest.size
        bean.zRequest.forEach {
            if (it.state == "failed") {
                bean.errorRequestCount++
            }
        }
        HelloLogFetcher.log(userRouteId, JSON.toJSONString(bean))
    }

    /**
     * Keeps the last four digits of the millisecond clock, so 123456789 gives
     * "com.cytavel.userroute_6789".
     */
    private fun generateUserRouteId(): String {
        var timeStr = System.currentTimeMillis().toString()
        if (timeStr.length > 4) {
            timeStr = timeStr.substring(timeStr.length - 4)
        }
        return "com.cytavel.userroute_$timeStr"
    }

    fun setUp(context: Context) {
        // A non-Application context leaves userRouteId empty, which keeps reportStartUpPage a
        // no-op.
        if (context !is Application) {
            return
        }

        userRouteId = generateUserRouteId()

        ProcessLifecycleOwner.get().lifecycle.addObserver(object : AppLifecycleCallback() {

            override fun onEnterForeground() {
                Logger.log("hellolog", "onEnterForeground")
                collecting = true
            }

            override fun onEnterBackground() {
                Logger.log("hellolog", "onEnterBackground $currentPage")
                prevTime = resumeTime
                postPageBean(currentPage, false)
                currentPage = null
                collecting = false
            }
        })

        context.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                prevTime = resumeTime
                val prePageBean = currentPage
                if (prePageBean != null) {
                    postPageBean(prePageBean, false)
                }
                val activityClassName = activity.javaClass.name
                val url: String?
                val type: String
                // Only the exact web activity class gets a URL, taken from its "url" extra; every
                // other class is checked for a Flutter ancestor.
                if (activityClassName == webActivityClassName) {
                    url = activity.intent?.getStringExtra("url")
                    type = "webview"
                } else {
                    url = null
                    type = if (checkFlutterActivityClass(activity.javaClass)) {
                        "flutter"
                    } else {
                        "Android"
                    }
                }
                val pageBean = PageBean()
                pageBean.activity = activityClassName
                pageBean.url = url
                pageBean.type = type
                currentPage = pageBean
                resumeTime = System.currentTimeMillis()
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    /**
     * Appends rather than replaces, so the target list keeps any entries it already held.
     */
    @Synchronized
    fun copyRequestsTo(toList: ArrayList<ApiRequest>) {
        toList.addAll(requests)
    }

    @Synchronized
    fun startRequest(): ApiRequest? {
        if (!collecting) {
            return null
        }
        val request = ApiRequest()
        requests.add(request)
        return request
    }

    @Synchronized
    fun clearRequests() {
        requests.clear()
    }

    fun reportStartUpPage() {
        if (userRouteId.isEmpty()) {
            return
        }
        // With no resumed page, a placeholder named "startUp" is reported, and the report runs on
        // the calling thread instead of the handler.
        val page = currentPage ?: PageBean().apply {
            activity = "startUp"
        }
        prevTime = resumeTime
        postPageBean(page, true)
        currentPage = null
    }
}
