/*
 * Times how long a TabLayout takes to first lay out with tabs, then reports the timing and starts
 * post-home-page work. Constructing an instance registers it as a global layout listener and
 * lifecycle observer and records start timestamps. The first layout pass that has at least one tab
 * logs the load, fills the shared ViewTraceConfig timestamps if they are not yet initialized, and
 * unregisters the listener. It then notifies home-page-load services and fires
 * AfterHomeFinishTrigger after a delay set by an A/B test. Reporting runs on IO inside one
 * CoroutineSupport, which onDestroy cancels.
 */
package com.cytavel.atlas.business.tab.utils

import android.util.Log
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.material.tabs.TabLayout
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.actionqueue.trigger.AfterHomeFinishTrigger
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.atlas.utils.ViewTraceConfig
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ViewCompleteTrace(
    val view: TabLayout,
    var fragment: Fragment,
    var lifecycleOwner: LifecycleOwner,
) : ViewTreeObserver.OnGlobalLayoutListener,
    LifecycleObserver {

    companion object {
        private const val homepageLogKey = "homepage_loading_process"
        private const val applicationLogKey = "application_loading_process"
    }

    /**
     * Captured at construction; every elapsed figure below is measured from this moment.
     */
    private val startTime = System.currentTimeMillis()
    /**
     * All IO work is launched in this single scope so that onDestroy can cancel pending reports
     * and the delayed trigger together.
     */
    private val coroutine : CoroutineSupport by lazy {
        CoroutineSupport()
    }

    /**
     * Set after the first layout pass with tabs, so the body of onGlobalLayout completes at most
     * once per instance.
     */
    private var finished = false

    /**
     * Registration happens here, so callers only construct the object; there is no separate start
     * call.
     */
    init {
        view.viewTreeObserver.addOnGlobalLayoutListener(this)
        lifecycleOwner.lifecycle.addObserver(this)
        ViewTraceConfig.recordTimestamp(ViewTraceConfig.HOMEPAGE_INIT_TIMESTAMP)
        HuskyAPM.pageLoadStartTime(fragment)
    }

    /**
     * Joins the params with spaces and appends the milliseconds since startTime. For example,
     * "-onGlobalLayout-" 850 ms after construction logs "-onGlobalLayout- timeUsage : 850".
     * Nothing is logged unless the build is debuggable.
     */
    fun logTiming(vararg params: Any?) {
        if (HiLogger.isDebuggable()) {
            val sb = StringBuilder()
            params.forEach { p ->
                sb.append(p.toString()).append(" ")
            }
            HiLogger.d(
                "homeopt",
                sb.append("timeUsage : ").append(System.currentTimeMillis() - startTime).toString()
            )
        }
    }

    /**
     * Undoes both registrations and cancels the scope, so a trigger still waiting in its delay
     * never fires after the owner is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        coroutine.cancel()
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    override fun onGlobalLayout() {
        try {
            // Layout passes that happen before any tab is added are ignored, so the measured time
            // covers the wait for content.
            if (view.tabCount > 0 && !finished) {
                logTiming("-onGlobalLayout-")
                trackLoaded(view.tabCount)
                ViewTraceConfig.recordTimestamp(ViewTraceConfig.HOMEPAGE_FINISH_TIMESTAMP)
                HuskyAPM.pageLoadFinishTime(fragment)
                // ViewTraceConfig state is shared, so only the first instance to finish fills the
                // application-level timestamps.
                if (!ViewTraceConfig.initialized) {
                    ViewTraceConfig.initialized = true
                    ViewTraceConfig.timestamps["itemCount"] = view.tabCount.toString()
                    // Elapsed seconds with two decimals; 1500 ms gives "1.50".
                    ViewTraceConfig.timestamps["homePageLoadTime"] =
                        String.format("%.2f",(System.currentTimeMillis() - startTime) / 1000f)
                    // A missing timestamp counts as 0. A non-numeric one throws, and the outer
                    // catch handles it. With an init of 1000 and a finish of 4500, launchDuration
                    // is "3.50".
                    val applicationLoadTime =
                        ViewTraceConfig.timestamps[ViewTraceConfig.APPLICATION_INIT_TIMESTAMP]?.toLong() ?: 0
                    val loadFinishTime =
                        ViewTraceConfig.timestamps[ViewTraceConfig.HOMEPAGE_FINISH_TIMESTAMP]?.toLong() ?: 0
                    ViewTraceConfig.timestamps["launchDuration"] =
                        String.format("%.2f",(loadFinishTime - applicationLoadTime)/ 1000f)
                    trackApplicationLoading()
                }
                finished = true
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                callbackHomeShow()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a map of the current time in seconds, the seconds since construction and the tab
     * count, then saves it under the homepage key.
     */
    private fun trackLoaded(count: Int) {
        val map = HashMap<String, String>()
        val currentTime = System.currentTimeMillis()
        map["loadedTimestamp"] = String.format("%.2f",(currentTime / 1000f))
        map["loadedConsumingTime"] =
            String.format("%.2f",((currentTime - startTime) / 1000f))
        map["itemCount"] = count.toString()
        trackInIO(map)
    }

    /**
     * Saving runs off the main thread. A failure is printed and not rethrown, so the layout
     * callback is unaffected.
     */
    private fun trackInIO(event: HashMap<String, String>) {
        coroutine.launch(Dispatchers.IO) {
            try {
                HuskyAPM.saveCustomLog(homepageLogKey, event)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Services are skipped while ViewTraceConfig.paused is set, but the delayed trigger is
     * scheduled either way. Each service gets its own coroutine, so one that throws does not stop
     * the others.
     */
    private fun callbackHomeShow() {
        if (!ViewTraceConfig.paused) {
            val iHomePageLoadServices = HelloRouter.getServices(IHomePageLoadService::class.java)
            iHomePageLoadServices?.forEach {
                coroutine.launch(Dispatchers.IO) {
                    try {
                        it.afterHomePageLoad(view.context)
                    } catch (e: Exception) {
                        val stackTraceString = Log.getStackTraceString(e)
                        HiLogger.e(stackTraceString)
                    }
                }
            }
        }
        triggerAfterHomePageLoad()
    }

    /**
     * Waits the configured delay, fires the trigger, then reports the delay that was used.
     */
    private fun triggerAfterHomePageLoad() {
        coroutine.launch(Dispatchers.IO) {
            val delayMillis = callbackDelay
            delay(delayMillis)
            AfterHomeFinishTrigger().trigger()
            reportTriggerDelay(delayMillis)
        }
    }

    /**
     * Non-positive values become 0. For example, -5 gives 0 and 300 gives 300.
     */
    private val callbackDelay: Long
        get() = readCallbackDelay().takeIf {
            it > 0
        } ?: 0L

    /**
     * Returns 0 without a context. The A/B result's "delay" argument is parsed and written to
     * SharedPreferences in finally, so a failed lookup or parse stores 0. The stored value is then
     * read back.
     */
    private fun readCallbackDelay(): Long {
        val context = view.context ?: return 0L
        var value = 0L
        try {
            value = CytaVelAbTest.getInstance()
                .getTestResult(context, "202112021907220505", "202112021907235465")
                ?.versionArgs?.get("delay")?.toLong() ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            SPHandle.getInstance(context).putLong("home_finish_callback_delay", value)
        }
        return SPHandle.getInstance(context).getLong("home_finish_callback_delay", 0L)
    }

    private fun reportTriggerDelay(duration: Long) {
        try {
            val beforeHomeFinish =
                (if (ViewTraceConfig.initialized) "0" else "1")
            BasePointUbtEvent(
                "triggerDelayAction",
                "platform"
            ).apply {
                putParam("beforeHomeFinish", beforeHomeFinish)
                putParam("delay", duration.toString())
            }.also {
                HiUBT.getInstance().track(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Durations are computed first, so the event built from the timestamps includes them. The
     * custom log is skipped when the config says it is ignored. The breakdown is printed only in
     * debuggable builds.
     */
    private fun trackApplicationLoading() {
        coroutine.launch(Dispatchers.IO) {
            ViewTraceConfig.reportDurations()
            BasePointUbtEvent(
                "apm_app_startup_duration",
                "midware",
            ).apply {
                addTraceConfig()
            }.also {
                HiUBT.getInstance().track(it)
            }
            if (!ViewTraceConfig.isIgnored()) {
                HuskyAPM.saveCustomLog(applicationLogKey, ViewTraceConfig.timestamps)
            }
            if (HiLogger.isDebuggable()) {
                HiLogger.i(
                    "simply", "\n--LaunchTime--\n<<启动总时长>>:" + ViewTraceConfig.timestamps["startupDuration"] +
                            "\n应用初始化:" + ViewTraceConfig.timestamps["appInitDuration"] +
                            "\nportal创建:" + ViewTraceConfig.timestamps["portalInitDuration"] +
                            "\ntab页加载:" + ViewTraceConfig.timestamps["tabLoadDuration"] +
                            "\n首页加载:" + ViewTraceConfig.timestamps["homeLoadDuration"] +
                            "\n是否有开屏广告:" + ViewTraceConfig.enabled +
                            "\nadapter count:" + ViewTraceConfig.timestamps["itemCount"] +
                            "\nignore:" + ViewTraceConfig.timestamps["ignore"] +
                            "\n"
                )
            }
        }
    }
}
