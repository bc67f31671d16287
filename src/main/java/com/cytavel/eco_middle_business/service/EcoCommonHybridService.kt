/*
 * Exposes two methods to H5 pages through the hybrid bridge. phActionCallback turns the page's
 * JSON result into a publish event, a toast followed by closing the page, or an OK result for the
 * hosting activity. playTTS speaks text from the page through the TTS service. Both methods print
 * any exception and swallow it.
 */
package com.cytavel.eco_middle_business.service

import android.app.Activity
import android.content.Intent
import com.carkey.hybrid.BaseHybridService
import com.carkey.hybrid.JsCallProto
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService
import com.cytavel.ads.utils.JsonUtils
import com.cytavel.eco_middle_business.data.config.model.EcoH5Result
import com.cytavel.eco_middle_business.service.model.TtsModel
import com.cytavel.sparrow_event.SparrowEvent
import com.cytavel.vehicle.middle.tts.service.TTSServiceManager
import com.cytavel.vehicleplatform.utils.showToast

@HybridService(name = "business/eco_common")
class EcoCommonHybridService : BaseHybridService() {

    companion object {
        const val CODE_ONE = 1

        const val MODEL_KEY = "model"
    }

    /**
     * 注册h5动作成功后的回调接口
     */
    @HybridMethod
    fun phActionCallback(jsCallProto: JsCallProto) {
        try {
            // The Intent matters only in the default branch, where it becomes the activity result
            // carrying the raw JSON under MODEL_KEY.
            Intent().apply {
                putExtra(MODEL_KEY, jsCallProto.model)
                val data = JsonUtils.fromJson(jsCallProto.model, EcoH5Result::class.java)?.data
                // For type 3 with success 1, the method sends the publish confirmation and returns
                // from the whole method, so the page stays open. Any other success value shows the
                // message, or the default text when it is null, and then closes the page.
                when (data?.taxiBusinessType) {
                    3 -> {
                        if (data?.success == 1) {
                            SparrowEvent.getInstance().sendEvent(
                                "car_pool/pax_publish",
                                mapOf(
                                    "publishConfirm" to true
                                )
                            )
                            return
                        }
                        activity?.showToast(
                            data?.message ?: "为防控疫情，请先确认健康声明",
                        )
                        activity?.finish()
                    }

                    else -> {
                        // Any other type, including null data, returns RESULT_OK to the caller.
                        activity?.setResult(Activity.RESULT_OK, this)
                        activity?.finish()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //调用播放声音
    @HybridMethod
    fun playTTS(jsCallProto: JsCallProto) {
        try {
            val model = jsCallProto.model
            val callBackId = jsCallProto.callbackId
            val ttsModel = com.cytavel.publicbundle.utils.JsonUtils.fromJson(model, TtsModel::class.java)
            // A model that does not parse returns without any callback to the page.
            if (ttsModel == null) {
                return
            }
            if (ttsModel.text == null) {
                // Missing text is reported back to the page as a failure through its callback id.
                jsCallbackHandler.callbackFail(callBackId)
                return
            }

            val ttsMsg = ttsModel.toTtsMsg()
            // Without a hosting activity the method returns and nothing is played.
            TTSServiceManager.play(activity ?: return, ttsMsg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
