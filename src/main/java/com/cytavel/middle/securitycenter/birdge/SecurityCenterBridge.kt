/*
 * Lets the hybrid web page, under the service name "safeCenter", call into native code. Each
 * method receives a JsCallProto and answers through jsCallbackHandler using its callbackId. They
 * can send back session values, open the emergency-contact screen, or start the plate-number video
 * recording.
 */
package com.cytavel.middle.securitycenter.birdge

import android.content.Intent
import com.carkey.hybrid.BaseHybridService
import com.carkey.hybrid.JsCallProto
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.middle.securitycenter.SecurityCenterStarter
import com.cytavel.middle.securitycenter.activity.CertVideoRecordActivity
import com.cytavel.middle.securitycenter.entity.CarCertEntity
import com.cytavel.middle.securitycenter.helper.CarCerRequestHelper
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.JsonUtils
import org.json.JSONException
import org.json.JSONObject

@HybridService(name = "safeCenter")
class SecurityCenterBridge : BaseHybridService() {
    @HybridMethod
    @Throws(JSONException::class)
    fun getSafeCenterData(jsCallProto: JsCallProto) {
        Logger.d("getSafeCenterData " + jsCallProto.model)
        // Defaults of 1 and 44 apply when the host activity's intent lacks these extras.
        val userType = activity!!.intent.getIntExtra("userType", 1)
        val productType = activity!!.intent.getIntExtra("productType", 44)
        // Token and userGuid become empty strings when there is no user accessor or no stored
        // value.
        val token = DBAccessor.getInstance().getUserDBAccessor()?.getToken() ?: ""

        var userGuid = ""
        DBAccessor.getInstance().getUserDBAccessor()?.getUserGuid()?.apply {
            userGuid = this
        }
        val data = JSONObject()
        data.put("userType", userType)
        data.put("productType", productType)
        data.put("token", token)
        data.put("userGuid", userGuid)

        jsCallbackHandler.callbackOk(data, jsCallProto.callbackId)
    }

    @HybridMethod
    fun openEmergencyContact(jsCallProto: JsCallProto) {
        Logger.d("openEmergencyContact " + jsCallProto.model)
        SecurityCenterStarter.startEmergencyContact(activity!!, null)
        jsCallbackHandler.callbackOk(JSONObject(), jsCallProto.callbackId)
    }

    /**
     * Parses the model into a CarCertEntity and starts CertVideoRecordActivity with it. It then
     * hands the callback to CarCerRequestHelper instead of answering directly.
     */
    @HybridMethod
    fun openPlateNumberVideoRecord(jsCallProto: JsCallProto) {
        try {
            val carCert = JsonUtils.fromJson(jsCallProto.model, CarCertEntity::class.java)
            Logger.d("openPlateNumberVideoRecord " + jsCallProto.model)
            val intent = Intent()
            intent.setClass(activity!!, CertVideoRecordActivity::class.java)
            intent.putExtra("carCert", carCert);
            activity!!.startActivity(intent)
            CarCerRequestHelper.sendCarIdentifyRequest(
                jsCallbackHandler,
                jsCallProto.callbackId
            )
        } catch (e: Exception) {
            // If an exception occurs, it is only printed, and no callback is sent from this
            // method.
            e.printStackTrace()
        }

    }
}
