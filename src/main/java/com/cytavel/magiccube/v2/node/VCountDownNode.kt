/*
 * Runs a countdown for a layout node. The remaining time is deadline minus now plus clockOffset,
 * floored at zero. It is written as time parts into the node's scope data when there is one,
 * otherwise into the global data. start() launches CountDownTimerHelper only when the template
 * reports a change. The helper then calls onTick and onFinish, which republish the time and notify
 * the registered callback, and on finish the widget as well. update() recomputes and reports the
 * time without touching the timer, and destroy() cancels it.
 */
package com.cytavel.magiccube.v2.node

import android.app.Activity
import android.os.Build
import android.view.View
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.parser.timer.CountDownTimerHelper
import com.cytavel.magiccube.utils.safeRun
import com.cytavel.magiccube.v2.click.IOnCardCountDownListener
import com.cytavel.magiccube.v2.data.Data
import com.cytavel.magiccube.v2.data.ScopeData
import com.cytavel.magiccube.v2.ext.logD

class VCountDownNode : VNode, CountDownTimerHelper.ICountDownCallback {

    private val timerHelper = CountDownTimerHelper()

    constructor(model: BaseViewModel, type: String) : super(model, type) {
    }

    private var callback: ICountDownCallback? = null

    /**
     * Evaluates the countingType expression through the template. Falls back to "time" when it
     * yields no string. The result is the name passed to putTimeParts.
     */
    private fun getCountingTypeName(layoutViewModel: LayoutViewModel): String {
        val countingTypeData = findData(layoutViewModel.countingType)
        return countingTypeData.asString() ?: "time"
    }

    /**
     * Scope data takes precedence, so a node created for an m-for item writes into that item's
     * scope instead of the page-wide data.
     */
    private fun reportTime(countingTypeName: String, time: Long) {
        if (scopeData != null) {
            scopeData?.putTimeParts(countingTypeName, time)
        } else {
            data?.putTimeParts(countingTypeName, time)
        }
    }

    /**
     * Cancels the timer when the widget has no view or its Activity is finishing or destroyed, but
     * still notifies for this tick. isDestroyed is only available from API 17, hence the version
     * check.
     */
    private fun notifyFinish(isFinish: Boolean) {
        val widgetView = widget?.getView<View>()
        if (widgetView == null) timerHelper.cancel()
        var context = widgetView?.context
        if (context is Activity) {
            if (context.isFinishing) timerHelper.cancel()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (context.isDestroyed) timerHelper.cancel()
            }
        }
        safeRun {
            // data!! throws when no Data was bound to this node.
            callback?.onCountDown(this, data!!, scopeData)
            if (isFinish && widget is IOnCardCountDownListener) {
                (widget as? IOnCardCountDownListener)?.onFinish()
            }
        }
    }

    /**
     * Reports 0 ms left and passes isFinish = true, so a widget implementing
     * IOnCardCountDownListener also gets onFinish.
     */
    override fun onFinish() {
        val layoutModel = viewModel as? LayoutViewModel ?: return
        reportTime(getCountingTypeName(layoutModel), 0)
        notifyFinish(true)
    }

    override fun onTick(millisUntilFinished: Long) {
        val layoutModel = viewModel as? LayoutViewModel ?: return
        reportTime(getCountingTypeName(layoutModel), millisUntilFinished)
        notifyFinish(false)
    }

    /**
     * Example: deadline 10000, now 4000 and clockOffset 500 give 6500 ms. A deadline already
     * passed reports 0.
     */
    override fun update() {
        super.update()
        val layoutModel = viewModel as? LayoutViewModel ?: return
        val clockOffset = findData(layoutModel.clockOffset).asLong() ?: 0L
        val deadline = findData(layoutModel.deadline).asLong() ?: 0L
        val countingTypeName = getCountingTypeName(layoutModel)
        // 时长
        val totalTime = deadline - System.currentTimeMillis() + clockOffset
        reportTime(countingTypeName, if (totalTime <= 0) 0L else totalTime)
    }

    fun setCallback(callback: ICountDownCallback) {
        this.callback = callback
    }

    override fun destroy() {
        super.destroy()
        timerHelper.cancel()
    }

    /**
     * Missing values default to 0, except interval, which defaults to 1000 ms.
     */
    override fun start() {
        super.start()

        val layoutModel = viewModel as? LayoutViewModel ?: return

        val clockOffset = findData(layoutModel.clockOffset).asLong() ?: 0L
        val deadline = findData(layoutModel.deadline).asLong() ?: 0L
        val interval = findData(layoutModel.interval).asLong() ?: 1 * 1000L
        val stop = findData(layoutModel.stop).asLong() ?: 0L
        val countingTypeName = getCountingTypeName(layoutModel)
        // 时长
        var totalTime = deadline - System.currentTimeMillis() + clockOffset
        totalTime = if (totalTime <= 0) 0L else totalTime

        // Only when template.isChanged() is true is the timer cancelled and restarted; otherwise
        // any running timer keeps going untouched.
        if (template.isChanged()) {
            timerHelper.cancel()
            val finalStop = if (stop > 0) stop else 0L
            // Interval is at least 1000 ms: 500 becomes 1000, while 2000 stays 2000. A negative
            // stop becomes 0.
            val finalInterval = if (interval > 1 * 1000) interval else 1 * 1000L
            // At or below the stop threshold the countdown counts as expired and no timer starts.
            // For example, 3000 ms left with stop 5000 calls onExpire.
            if (totalTime <= finalStop) {
                (widget as? IOnCardCountDownListener)?.onExpire()
                return
            }
            logD("初始化 >> clockOffset: $clockOffset deadline: $deadline interval: $finalInterval stop: $finalStop countingType: $countingTypeName")
            logD("开始倒计时 >> millisInFuture: $totalTime countDownInterval: $finalInterval")
            timerHelper.start(totalTime, finalInterval, finalStop, this)
        }
    }

    /**
     * Invoked on every tick and on finish with this node and the data it just wrote the time into.
     */
    interface ICountDownCallback {
        fun onCountDown(vNode: VNode, data: Data, scopeData: ScopeData?)
    }

}
