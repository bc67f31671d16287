/*
 * Signs for a WX pay-score channel through the WX open SDK. canSign checks that the app is
 * installed and, for the score channel, that its supported API level is high enough; otherwise it
 * reports NOT_SUPPORT. doSign parses the original request into contractBean and sends an
 * open-business-view request carrying the sign token. When the host passes its single-pause check
 * on resume, onResume starts the base class's delayed server check for that contract.
 */
package com.cytavel.allpay.sign.module

import android.app.Activity
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.sign.model.HBSignErrorType
import com.cytavel.allpay.sign.model.HBSignType
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.allpay.sign.ubt.HBSignTrack
import com.cytavel.allpay.utils.JsonUtils
import com.cytavel.majia.R
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class HBWXSignModule(activity: Activity) : BaseSignModule(activity) {

    /**
     * The app id comes from the loaded app config and is null when no config is present.
     */
    private val wxApi: IWXAPI = WXAPIFactory.createWXAPI(activity, InitDataHolder.appConfig?.wxAppId)
    var contractBean: SignContractBean? = null

    override fun doSign(originRequest: String) {
        // Kept for onResume and tracking; canSign runs before doSign, so contractBean is still
        // null during the first canSign and trackFailure records nothing then.
        contractBean = JsonUtils.fromJson(originRequest, SignContractBean::class.java)
        val req = WXOpenBusinessView.Req().apply {
            businessType = "wxpayScoreEnable"
            query = "apply_permissions_token=$signToken"
            extInfo = "{\"miniProgramType\": 0}"
        }
        // A send failure is reported as UNKNOWN_ERROR instead of throwing out of start.
        try {
            wxApi.sendReq(req)
        } catch (e: Exception) {
            listener?.onFail(HBSignErrorType.UNKNOWN_ERROR.errorCode, HBSignErrorType.UNKNOWN_ERROR.errorMsg)
        }
    }

    override fun canSign(): Boolean {
        if (!wxApi.isWXAppInstalled) {
            val wx_app_not_install = activity.getString(R.string.sign_wx_app_not_install)
            listener?.onFail(HBSignErrorType.NOT_SUPPORT.errorCode, wx_app_not_install)
            trackFailure(wx_app_not_install)
            return false
        }
        val supportApi = wxApi.wxAppSupportAPI
        // The version check applies only to the score channel; other types fall through to the
        // base, which allows signing.
        if (signType == HBSignType.SIGN_CHANNEL_WECHAT_SCORE.type) {
            // Minimum accepted wxAppSupportAPI value; anything lower fails with the
            // version-too-low text.
            return if (supportApi >= 0x25020500) {
                true
            } else {
                val wx_app_version_is_too_low = activity.getString(R.string.sign_wx_app_version_low_tips)
                listener?.onFail(HBSignErrorType.NOT_SUPPORT.errorCode, wx_app_version_is_too_low)
                trackFailure(wx_app_version_is_too_low)
                false
            }
        }
        return super.canSign()
    }

    override fun onResume() {
        super.onResume()
        val contractBean = this.contractBean
        // Without a parsed contract there is nothing to query, so the host is told UNKNOWN_ERROR.
        if(contractBean == null){
            listener?.onFail(HBSignErrorType.UNKNOWN_ERROR.errorCode, HBSignErrorType.UNKNOWN_ERROR.errorMsg)
            return
        }
        scheduleResultCheck(contractBean)
    }

    /**
     * Records a failure with result code 0, but only when a contract is known.
     */
    private fun trackFailure(msg: String) {
        val contractBean = this.contractBean
        if (contractBean != null) {
            val trackBean = HBSignTrack.SignResultTrackBean()
            trackBean.setResultCode(0)
            trackBean.setFailMsg(msg)
            HBSignTrack.pfpResult(contractBean, trackBean)
        }
    }
}
