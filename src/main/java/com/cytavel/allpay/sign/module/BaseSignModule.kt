/*
 * Base for channel-specific sign flows, holding the host activity, the token and type assigned by
 * the host, and the result listener. start checks canSign and, if allowed, runs the subclass's
 * doSign. A subclass can call scheduleResultCheck, which shows a loading dialog, waits 3 seconds
 * on the main looper and then asks the server once for the contract's scene result. It reports
 * success or failure to the listener and records a tracking entry with the elapsed time. Each
 * async step first checks isActivityGone and stops silently if the host is finishing or destroyed.
 */
package com.cytavel.allpay.sign.module

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cytavel.allpay.base.dialog.PayLoading
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.sign.OnSignResultListener
import com.cytavel.allpay.sign.model.HBSignErrorType
import com.cytavel.allpay.sign.model.api.CheckSignResultRequest
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.allpay.sign.net.PaySignService
import com.cytavel.allpay.sign.ubt.HBSignTrack
import com.cytavel.majia.R
import com.cytavel.networking.http.core.callback.ApiObserver
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 签约基类
 */
abstract class BaseSignModule(val activity: Activity) {

    /**
     * Bound to the main looper, so the delayed result check runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The host assigns these before start; subclasses read them in canSign and doSign.
     */
    var signToken: String = ""
    var signType: String = ""
    var listener: OnSignResultListener? = null
    /**
     * Created lazily on the first showLoading and reused afterwards.
     */
    private var loadingDialog: PayLoading? = null

    /**
     * Gate checked by start; an override that returns false reports the reason through listener
     * itself, as HBWXSignModule does.
     */
    open fun canSign() = true

    open fun release() {

    }

    open fun onResume() {

    }

    fun start(originRequest: String) {
        if (!canSign()) {
            return
        }
        doSign(originRequest)
    }

    abstract fun doSign(originRequest: String)

    /**
     * Guard used before touching UI or the listener from callbacks that may arrive while the host
     * is closing.
     */
    fun isActivityGone(): Boolean {
        return activity.isFinishing || activity.isDestroyed
    }

    fun showLoading(loadingText: String) {
        if (loadingDialog == null) {
            loadingDialog = PayLoading(activity)
        }
        loadingDialog?.showLoading(loadingText,false)
    }

    fun hideLoading() {
        // Dismissal errors are printed and swallowed, so hiding never throws into the result
        // paths.
        try {
            loadingDialog?.dismissLoading()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun scheduleResultCheck(signContractBean: SignContractBean) {
        val sceneType = signContractBean.sceneType
        val loadingText = activity.getString(R.string.sign_ali_wx_querying)
        showLoading(loadingText)
        // Taken before the 3-second delay, so the tracked duration includes the wait; a reply 500
        // ms after the request gives a cost of about 3.5.
        val startTime = System.currentTimeMillis()
        // If the host is finishing or destroyed when this runs, checkSignResult returns without
        // sending a request.
        handler.postDelayed({
            checkSignResult(sceneType, startTime, signContractBean)
        }, 3000L)
    }

    private fun checkSignResult(sceneType: String, startTime: Long, bean: SignContractBean) {
        if (isActivityGone()) {
            return
        }
        val service = HelloAllPayNetClient.getService(PaySignService::class.java)
        val request = CheckSignResultRequest()
        // Asks only about the scene of this contract.
        request.setSceneList(listOf(sceneType))
        service.querySignResult(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<List<Any>>() {
                override fun onApiSuccess(t: List<Any>?) {
                    if (isActivityGone()) {
                        return
                    }
                    hideLoading()
                    // Converts elapsed milliseconds to seconds, e.g. 3250 ms gives 3.25f.
                    val cost = (System.currentTimeMillis() - startTime) * 1.0f / 1000
                    // Any non-empty list counts as signed without its items being inspected; a
                    // null or empty reply maps to RES_DATA_EMPTY.
                    if (t.isNullOrEmpty()) {
                        listener?.onFail(HBSignErrorType.RES_DATA_EMPTY.errorCode, HBSignErrorType.RES_DATA_EMPTY.errorMsg)
                        trackResult(bean, 0, cost, HBSignErrorType.RES_DATA_EMPTY.errorMsg)
                    } else {
                        listener?.onSuccess()
                        trackResult(bean, 1, cost, null)
                    }
                }

                // A login or token failure is reported as NOT_LOGIN and tracked like other
                // failures.
                override fun notLoginOrTokenInvalid() {
                    if (isActivityGone()) {
                        return
                    }
                    hideLoading()
                    listener?.onFail(HBSignErrorType.NOT_LOGIN.errorCode, HBSignErrorType.NOT_LOGIN.errorMsg)
                    val cost = (System.currentTimeMillis() - startTime) * 1.0f / 1000
                    trackResult(bean, 0, cost, HBSignErrorType.NOT_LOGIN.errorMsg)
                }

                override fun onApiFailed(errCode: Int, errMsg: String?) {
                    if (isActivityGone()) {
                        return
                    }
                    hideLoading()
                    // A fixed fallback text is used when the server gives no message, so the
                    // listener and tracking never receive null.
                    val msg = errMsg ?: "签约失败"
                    listener?.onFail(errCode, msg)
                    val cost = (System.currentTimeMillis() - startTime) * 1.0f / 1000
                    trackResult(bean, 0, cost, msg)
                }
            })
    }

    /**
     * code is 1 for success and 0 for failure; the query count is always 1, matching the single
     * request made per check.
     */
    private fun trackResult(bean: SignContractBean, code: Int, cost: Float, msg: String?) {
        val resultTrackBean = HBSignTrack.SignResultTrackBean()
        resultTrackBean.setResultCode(code)
        resultTrackBean.setQueryDuration(cost)
        resultTrackBean.setQueryTimes(1)
        // Success passes null, so only failures carry a message.
        if(msg != null){
            resultTrackBean.setFailMsg(msg)
        }
        HBSignTrack.pfpResult(bean, resultTrackBean)
    }

}
