/*
 * Routes callers into the security-center pages and popups. Plain pages are opened by putting the
 * ids into an Intent as extras and starting a fixed activity, and a null orderStatus is sent as -1
 * throughout. The record-auth, suggest-record and trip-guarantee flows run on the shared
 * coroutineSupport scope. Each first asks SCRepo whether the server has something to show, then
 * either opens the page or dialog or reports back to the caller at once. With an order, the
 * safe-center H5 page is opened at a path built from the current environment.
 */
package com.cytavel.middle.securitycenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.fragment.app.FragmentManager

import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.middle.securitycenter.activity.EmergencyContactActivity
import com.cytavel.middle.securitycenter.activity.SCBeforeJourneyMainActivity
import com.cytavel.middle.securitycenter.activity.SCOneKeyCallPoliceActivity
import com.cytavel.middle.securitycenter.activity.SCTripRecordDetailsActivity
import com.cytavel.middle.securitycenter.activity.SCWebViewActivity
import com.cytavel.middle.securitycenter.dialog.SCTripSafeGuaranteeDialog
import com.cytavel.middle.securitycenter.dialog.SuggestOpenRecordDialog
import com.cytavel.middle.securitycenter.entity.JourneyInfo
import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.request.SafeGuaranteeRequest
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.router.HelloRouter
import com.cytavel.router.listener.OnCompleteListener

import kotlinx.coroutines.launch

/**
 * Document: 安全中心
 * 路由逻辑
 */
object SecurityCenterStarter {

    /**
     * 安全中心H5
     */
    private fun getSafeCenterUrl(): String {
        val host = EnvironmentManger.getInstance().getEnvironment()
        var envSegment = ""
        // Any environment other than "pro" inserts its own name and a slash before latest/, so
        // host "uat" gives the segment uat/latest/, while "pro" leaves the segment empty.
        if ("pro" != host) {
            envSegment = "$host/"
        }
        return "https://m.mobility.example/AppRcpSafeCenterH5/$envSegment" + "latest/index.html#/safeCenter"
    }

    /**
     * 开启"行前安全设置"页面《安全中心首页》，有订单时打开安全中心H5
     * @param userType 用户类型
     * @param productType 产品类型
     */
    fun startBeforeJourneyPage(context: Context, userType: Int, productType: Int,orderGuid:String?=null,name:String?=null,orderStatus:Int?=null,journeyInfo: JourneyInfo?=null){
        // A null or empty orderGuid means there is no order, so the native pre-trip page opens;
        // otherwise the H5 safe center opens with the order details as extras.
        if (TextUtils.isEmpty(orderGuid)){
            val intent = Intent()
            intent.putExtra("userType", userType)
            intent.putExtra("productType", productType)
            intent.setClass(context, SCBeforeJourneyMainActivity::class.java)
            context.startActivity(intent)
        } else{
            val webIntent = WebStarter.from(context).setType(WebStarter.DEFAULT_TYPE).setUrl(getSafeCenterUrl()).setFlag(false).setOption(0, false).buildIntent()
            // setClass overrides the component that the builder chose, so the page runs in
            // SCWebViewActivity; the extras the builder already set stay on the intent.
            webIntent.setClass(context, SCWebViewActivity::class.java)
            webIntent.putExtra("userType", userType)
            webIntent.putExtra("productType", productType)
            webIntent.putExtra("name", name)
            webIntent.putExtra("orderGuid", orderGuid)
            // A missing status is sent as -1, because an Int extra cannot carry null.
            webIntent.putExtra("orderStatus", orderStatus?:-1)
            webIntent.putExtra("journeyInfo", journeyInfo)
            context.startActivity(webIntent)
        }
    }

    /**
     * 获取行程录音状态
     */
    suspend fun getRecordStatus(): HiResponse<Boolean> {
        val hiResult = SCRepo.getRecordStatus()
        val result = hiResult.data
        // Only a soundAuthStatus of exactly "1" counts as authorized. Null data or any other value
        // gives false, and code and msg are passed through unchanged.
        return if ( "1" == result?.soundAuthStatus) {
            HiResponse(hiResult.code, hiResult.msg, true)
        } else HiResponse(hiResult.code, hiResult.msg, false)
    }

    /**
     * 行程录音授权弹窗
     * @param source 录音授权的来源入口
     * @param sceneNo  场景编号
     * @param userType  用户类型
     * @param callback  授权结果回调
     */
    fun startRecordAuthPage(
        context: Context,
        source: Int,
        sceneNo: String,
        userType: Int,
        orderGuid: String? = null,
        orderStatus: Int? = null,
        callback: OnSecurityCenterCompleteListener
    ) {
        // The callback is called from inside this coroutine, after the network call returns.
        coroutineSupport.launch {
            val hiResult = SCRepo.authorizeRecord(sceneNo, userType.toString())
            Logger.log("startRecordAuthPage result=${hiResult.data}")
            val recordAuthResult = hiResult.data
            if (hiResult.isSuccess()) {
                // A successful call with no data, or with visible false, opens no page. The
                // callback gets REQUEST_CODE, RESULT_OK and an intent with resultAuth = 1 right
                // away.
                if (recordAuthResult == null || recordAuthResult.visible == false) {
                    val intent = Intent()
                    intent.putExtra("resultAuth", 1)
                    callback.onActivityResult(
                        REQUEST_CODE,
                        Activity.RESULT_OK,
                        intent
                    )
                } else if (recordAuthResult.visible == true) {
                    // Every router event is forwarded to the caller's listener, so the caller sees
                    // the page's result as well as the arrival and lost events.
                    HelloRouter.build(context, "/security/record/auth")
                        .onComplete(object : OnCompleteListener {
                            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                                callback.onActivityResult(requestCode, resultCode, data)
                            }

                            override fun onArrival() {
                                callback.onArrival()
                            }

                            override fun onLost() {
                                callback.onLost()
                            }
                        })
                        .putExtra("recordAuthSource", source)
                        .putExtra("sceneNo", sceneNo)
                        .putExtra("userType", userType)
                        .putExtra("orderGuid", orderGuid)
                        .putExtra("orderStatus", orderStatus ?: -1)
                        .putExtra("recordSceneInfo", recordAuthResult)
                        .requestCode(REQUEST_CODE).start()
                }
            } else {
                // 出现异常，打断流程
                callback.onActivityResult(REQUEST_CODE,
                        Activity.RESULT_CANCELED, Intent())
            }
        }
    }

    /**
     * 建议开启popup
     * @param fragmentManager 父dialogFragment 的
     * @param sceneNo 场景编号
     * @param userType  用户类型
     * @param orderGuid 订单guid
     * @param driverOrderGuid 司机订单guid
     * @param orderStatus 订单状态
     * @param completeCallback 结束回调
     */
    fun startSuggestOpenRecordDialog(
        fragmentManager: FragmentManager,
        sceneNo: String,
        userType: Int,
        orderGuid: String?,
        driverOrderGuid: String?,
        orderStatus: Int?,
        completeCallback: () -> Unit
    ) {
        // Unlike startRecordAuthPage, this flow does not check isSuccess. It goes only by the
        // returned data, so a failed call with null data just completes.
        coroutineSupport.launch {
            val hiResult = SCRepo.authorizeRecord(sceneNo, userType.toString())
            Logger.log("startSuggestOpenRecordDialog result=${hiResult.data}")
            val recordAuthResult = hiResult.data
            if (recordAuthResult == null || recordAuthResult.visible == false) {
                completeCallback.invoke()
            } else if (recordAuthResult.visible == true) {
                val dialog = SuggestOpenRecordDialog.newInstance(recordAuthResult,
                        sceneNo, userType, orderGuid,
                        driverOrderGuid, orderStatus)
                // completeCallback runs on dismiss, so the caller moves on only after the dialog
                // is closed.
                dialog.setOnDismissListener {
                    completeCallback.invoke()
                }
                dialog.show(fragmentManager)
            }
        }
    }

    /**
     * 开启"行程录音详情"页面
     * @param userType 用户类型
     * @param driverOrderGuid 司机订单guid
     * @param orderGuid 订单guid
     * @param orderStatus 订单状态
     */
    fun startTripRecordDetails(context: Context, userType: Int,orderGuid: String?,driverOrderGuid: String?,orderStatus: Int?) {
        val intent = Intent()
        intent.putExtra("userType", userType)
        intent.putExtra("orderGuid", orderGuid)
        intent.putExtra("orderStatus", orderStatus?:-1)
        intent.putExtra("driverOrderGuid", driverOrderGuid)
        intent.setClass(context, SCTripRecordDetailsActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * 开启"紧急联系人"页面
     */
    fun startEmergencyContact(context: Context, requestCode: Int?) {
        // A positive requestCode starts the page for a result, but only from an Activity context;
        // with any other context nothing opens. A null, zero or negative code uses a plain start.
        if (requestCode != null && requestCode>0){
            if (context is Activity){
                EmergencyContactActivity.startForResult(context,requestCode)
            }
        }else{
            EmergencyContactActivity.start(context)
        }
    }

    /**
     * One scope is shared by the record-auth, suggest-record and trip-guarantee flows.
     */
    private val coroutineSupport = CoroutineSupport()

    /**
     * 行程安全保障弹窗《判断是否授权弹窗》
     * @param userType 用户类型
     * @param orderGuid 业务ID
     * @param driverOrderGuid 司机订单guid
     */
    fun startTripSafeGuaranteeDialog(
        fragmentManager: FragmentManager,
        userType: Int,
        orderGuid: String,
        driverOrderGuid: String?,
        productType:Int,
        completeCallback: (() -> Unit)?
    ){
        // The network call and the dialog both run inside this coroutine, so the method itself
        // returns at once.
        coroutineSupport.launch {
            tripSafeGuaranteeDialog(orderGuid,userType,driverOrderGuid,productType,fragmentManager,completeCallback)
        }
    }

    /**
     * Shows the trip guarantee panel when the server has one for the order, else finishes at once.
     * The order status is not known here: the panel gets -1.
     */
    private suspend fun tripSafeGuaranteeDialog(orderGuid: String, userType: Int, driverOrderGuid: String?, productType: Int,
                                                fragmentManager: FragmentManager, completeCallback: (() -> Unit)?) {
        val hiResult = SCRepo.getSafeGuarantee(SafeGuaranteeRequest(orderGuid, userType, productType))
        val data = hiResult.data
        // Both a successful call and non-null data are needed to show the panel; otherwise
        // completeCallback runs at once. A null completeCallback is skipped in both branches.
        if (hiResult.isSuccess() && data != null) {
            val dialog = SCTripSafeGuaranteeDialog.newInstance(data, userType, orderGuid, driverOrderGuid, -1)
            dialog.setOnDismissListener { completeCallback?.invoke() }
            dialog.show(fragmentManager)
        } else {
            completeCallback?.invoke()
        }
    }

    /**
     * Used as the request code of the record-auth page. It is also passed to the callback when
     * startRecordAuthPage reports a result without opening the page.
     */
    const val REQUEST_CODE =1

    /**
     * 页面回调
     */
    interface OnSecurityCenterCompleteListener{
        /**
         * The methods mirror OnCompleteListener so router events can be forwarded one to one.
         * onActivityResult also receives the direct results that startRecordAuthPage sends when no
         * page is opened.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

        fun onArrival()
         fun onLost()
    }

    /**
     * Sends the same order extras as the H5 branch of startBeforeJourneyPage, but always to the
     * native police page, even without an order; orderStatus null becomes -1.
     */
    fun startOneKeyCallPolice(context: Context, userType: Int, productType: Int,
                              orderGuid: String? = null, name: String? = null,
                              orderStatus: Int? = null,journeyInfo: JourneyInfo?=null) {
        val intent = Intent()
        intent.putExtra("userType",userType)
        intent.putExtra("productType",productType)
        intent.putExtra("orderGuid",orderGuid)
        intent.putExtra("name",name)
        intent.putExtra("orderStatus",orderStatus?:-1)
        intent.putExtra("journeyInfo",journeyInfo)
        intent.setClass(context, SCOneKeyCallPoliceActivity::class.java)
        context.startActivity(intent)
    }
}
