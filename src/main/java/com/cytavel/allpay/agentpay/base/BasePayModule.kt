/*
 * Holds the state and result handling that each channel pay module shares: subclasses implement
 * startPay, and this base reports the outcome to payListener and can confirm it by polling order
 * status. Once registerLifecycle is called, an Application-level observer forwards host resume and
 * foreground events to the onForeground and onResultMessage hooks. callbackSuccess, callbackFailed
 * and destruction of the host activity unregister that observer. While an AtomicBoolean marks a
 * running status check, both result callbacks return early, so only the check's own outcome
 * reaches the listener.
 */
package com.cytavel.allpay.agentpay.base

import android.app.Activity
import android.os.Bundle
import com.cytavel.allpay.agentpay.contanst.PayErrorTypes
import com.cytavel.allpay.agentpay.listener.IAllPayListener
import com.cytavel.allpay.agentpay.listener.IChannelResultListener
import com.cytavel.allpay.base.dialog.PayLoading
import com.cytavel.allpay.base.helper.CheckOrderStatusHelper
import com.cytavel.allpay.base.listener.PayAppLifeCycleObserver
import com.cytavel.allpay.init.entity.QueryConfig
import com.cytavel.allpay.paycomponent.model.entity.AggregateData
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.utils.AllPayLogger
import com.cytavel.allpay.utils.AllQueryConfigHelper
import com.cytavel.majia.R
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

abstract class BasePayModule(mActivity: Activity) {

    var activity = mActivity

    var componentData: ComponentData? = null

    var payType: PayTypeBean? = null

    var payListener: IAllPayListener? = null

    var channelResultListener: IChannelResultListener? = null

    var bundle: Bundle? = null

    private var loading: PayLoading? = null

    var isReady: Boolean = false

    var tradeNo: String? = null

    //组装数据
    var aggregateData: AggregateData? = null

    /**
     * While this is true, getPayResult and pollPayResult refuse to start a second check, and
     * callbackSuccess and callbackFailed ignore their calls.
     */
    private val pollRunning = AtomicBoolean(false)

    //Application级生命周期监听
    private val lifecycleObserver = object : PayAppLifeCycleObserver(true, activity) {
        // Both overrides only forward to hooks that do nothing unless a subclass overrides them.
        override fun onHostActivityResumeAgain() {
            super.onHostActivityResumeAgain()
            this@BasePayModule.onForeground()
        }

        override fun onEnterForeground(message: String?) {
            super.onEnterForeground(message)
            this@BasePayModule.onResultMessage(message)
        }

        override fun onActivityDestroyed(activity: Activity) {
            super.onActivityDestroyed(activity)
            // Only the module's own host activity ends the registration, and other activities
            // being destroyed leave it in place. The observer was built with the activity held at
            // construction, while this check reads the property's current value.
            if (activity == this@BasePayModule.activity) unregisterLifecycle()
        }
    }

    /**
     * 支付失败回调
     * @param failCode：错误码
     * @param failReason：失败原因
     * @param removeListener: 是否需要移除payListener，默认移除
     * **/
    fun callbackFailed(failCode: Int, failReason: String, removeListener: Boolean = true) {
        // 支付状态重试中，直接返回
        if (pollRunning.get()) return

        // Unregistering before notifying means that if the listener registers again for a new
        // attempt, this call does not undo it.
        unregisterLifecycle()
        payListener?.onFailed(failCode, failReason)
        // The polling paths pass false so the listener survives a failed check. getPayResult and
        // pollPayResult stop when payListener is null, so keeping the listener lets a later check
        // run.
        if (removeListener) {
            payListener = null
        }
    }

    /**
     * resume时是否重新调起支付，子类可重写
     * **/
    protected open fun shouldResume() = true

    open fun resume() {
        if (!shouldResume()) {
            return
        }
        // When shouldResume returns true, bundle must already be set, because !! throws
        // NullPointerException on null.
        startPay(bundle!!)
    }

    open fun onForeground() {}

    open fun onResultMessage(message: String?) {}

    /**
     * 开始调起对应渠道的支付
     * */
    abstract fun startPay(bundle: Bundle?)

    fun callbackSuccess(successMsg: String) {
        // 支付状态重试中，直接返回
        if (pollRunning.get()) return
        // Unlike a failure, success always clears the listener, so later polling calls stop at
        // their null-listener check.
        payListener?.onSuccess(successMsg)
        payListener = null
        unregisterLifecycle()
    }

    fun getPayResult(orderInfoBean: OrderInfoBean?, loadingMsg: String?) {

        if (pollRunning.get()) {
            AllPayLogger.log("getPayResult is running do nothing...")
            return
        }

        if (payListener == null) {
            AllPayLogger.log("getPayResult listener empty maybe has result ")
            return
        }
        if (orderInfoBean == null) {
            AllPayLogger.log("getPayResult order null callback failed")
            pollRunning.set(false)
            callbackFailed(
                PayErrorTypes.UNKNOWN_ERROR.errorCode,
                PayErrorTypes.UNKNOWN_ERROR.errorMsg,
                true
            );
            return
        }

        pollRunning.set(true)
        loading = PayLoading(activity)
        loading?.showLoading(
            activity.getString(R.string.pay_core_get_order_status_ing), false
        )
        // Both callbacks lower the flag before calling callbackSuccess or callbackFailed. In the
        // reverse order, those methods would still see a check running and drop the result. Unlike
        // pollPayResult, this call passes no delay, retry or interval values.
        CheckOrderStatusHelper(WeakReference(activity)).check(
            loadingMsg,
            orderInfoBean.businessType,
            orderInfoBean.orderId,
            orderInfoBean.guid,
            doOnNext = {
                pollRunning.set(false)
                loading?.dismissLoading()
                callbackSuccess("SUCCESS")
            },
            doOnFailed = { failCode, failReason ->
                pollRunning.set(false)
                loading?.dismissLoading()
                callbackFailed(failCode, failReason, false)
            })
    }

    /**
     * 轮询订单状态，获取支付回调结果
     * @param orderInfoBean：指定轮询哪个订单
     * @param loadingMsg：轮询过程中加载框文案
     * @param queryConfig：配置信息
     * 若queryConfig为null，则使用默认值
     * **/
    private fun pollPayResult(
        orderInfoBean: OrderInfoBean?, loadingMsg: String?, queryConfig: QueryConfig?
    ) {
        if (pollRunning.get()) {
            AllPayLogger.log("pollingPayResult is running do nothing...")
            return
        }

        if (payListener == null) {
            AllPayLogger.log("pollingPayResult listener empty maybe has result ")
            return
        }

        // With no explicit order, this falls back to the first of componentData's orders. Plain
        // let runs even when componentData is null, and isNullOrEmpty covers both null and an
        // empty list. In that case, return exits pollPayResult after reporting UNKNOWN_ERROR.
        val checkOrder = orderInfoBean ?: componentData?.orders.let {
            if (it.isNullOrEmpty()) {
                AllPayLogger.log("pollingPayResult order null callback failed")
                pollRunning.set(false)
                callbackFailed(
                    PayErrorTypes.UNKNOWN_ERROR.errorCode,
                    PayErrorTypes.UNKNOWN_ERROR.errorMsg,
                    true
                )
                return
            } else it[0]
        }

        pollRunning.set(true)
        // A loadingText of "" is treated as absent, so an empty config text still shows the
        // built-in string.
        loading = PayLoading(activity)
        // 轮询状态加载框文案放置顺序：（从上到下优先级依次降低）
        // 1.轮询配置文案 2.sdk底层预制文案
        loading?.showLoading(queryConfig?.loadingText?.takeIf { it.isNotEmpty() } ?: activity.getString(
            R.string.pay_core_get_order_status_ing
        ), false)

        // Each setting falls back separately. With no config, the check uses 3 retries, 0 ms
        // initial delay and 3000 ms intervals. A config that sets only retryCount = 5 still gets 0
        // ms and 3000 ms.
        val retryCount = queryConfig?.retryCount ?: 3
        val firstQueryDelayMillisecond =
            queryConfig?.firstQueryDelayMillisecond ?: 0L
        val intervalMillisecond =
            queryConfig?.intervalMillisecond ?: 3000L

        CheckOrderStatusHelper(WeakReference(activity)).check(loadingMsg,
            tradeNo,
            firstQueryDelayMillisecond,
            retryCount,
            intervalMillisecond,
            checkOrder.businessType,
            checkOrder.orderId,
            checkOrder.guid,
            doOnNext = {
                pollRunning.set(false)
                loading?.dismissLoading()
                callbackSuccess("SUCCESS")
            },
            doOnFailed = { failCode, failReason ->
                pollRunning.set(false)
                loading?.dismissLoading()
                // 支付失败状态文案放置顺序：（从上到下优先级依次降低）
                // 1.轮询配置文案 2.回调文案
                callbackFailed(failCode, queryConfig?.failText?.takeIf { it.isNotEmpty() } ?: failReason, false)
            })
    }

    /**
     * 支付完毕获取支付回调结果
     * @param orderInfoBean：指定轮询哪个订单
     * @param loadingMsg：轮询过程中加载框文案
     * **/
    fun payNormal(orderInfoBean: OrderInfoBean?, platformType: String?, loadingMsg: String?) {
        val configData = AllQueryConfigHelper.getChannelConfig(platformType);
        // platformType selects the channel config. If it is missing, configData?.normalPay is null
        // and every polling setting takes its default.
        pollPayResult(orderInfoBean, loadingMsg, configData?.normalPay)
    }

    /**
     * 聚合单特殊处理
     * @param orderInfoBean：指定轮询哪个订单
     * @param loadingMsg：轮询过程中加载框文案
     * **/
    fun payCompose(orderInfoBean: OrderInfoBean?, platformType: String?, loadingMsg: String?) {
        val configData = AllQueryConfigHelper.getChannelConfig(platformType);
        // This is the same flow as payNormal, but it reads the composePay settings used for
        // aggregate orders.
        pollPayResult(orderInfoBean, loadingMsg, configData?.composePay)
    }

    /**
     * 注册生命周期监听
     * **/
    fun registerLifecycle() {
        // Registering on the Application delivers callbacks for every activity, which is why the
        // destroy handler filters for the host.
        activity.application?.registerActivityLifecycleCallbacks(lifecycleObserver)
    }

    /**
     * 移除生命周期监听
     * **/
    fun unregisterLifecycle() {
        activity.application?.unregisterActivityLifecycleCallbacks(lifecycleObserver)
    }

    fun getChannel() = componentData?.channel

    /**
     * Returns null when componentData or its order list is null or empty, which is the same rule
     * as the fallback in pollPayResult.
     */
    fun getFirstOrder() = componentData?.orders.let {
        if (it.isNullOrEmpty()) null else it[0]
    }
}
