package com.cytavel.userbundle.business.zmsign

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.cytavel.allpay.HelloAllPay
import com.cytavel.allpay.sign.OnSignResultListener
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.allpay.sign.model.entity.UnSignContractBean

/**
 * The old ride card agreement: signs it (sign = true) or closes it through the pay component.
 * The scene is the extras' "sceneType", else the monthly ride card's.
 */
object SignActivity {

    interface Callback {
        enum class FailureType { FAILED }

        fun onSuccess()

        fun onFailure(failureType: FailureType)
    }

    @JvmStatic
    fun start(context: Context, sign: Boolean, extras: Bundle?, callback: Callback?) {
        val scene = extras?.getString("sceneType") ?: "RIDECARD_MONTHLY"
        val listener = object : OnSignResultListener {
            override fun onSuccess() {
                callback?.onSuccess()
            }

            override fun onFail(errorCode: Int, message: String?) {
                callback?.onFailure(Callback.FailureType.FAILED)
            }
        }
        if (sign) {
            HelloAllPay.signContract(context as Activity, SignContractBean().apply { sceneType = scene }, listener)
        } else {
            HelloAllPay.unSignContract(context as Activity, UnSignContractBean().apply { sceneType = scene }, listener)
        }
    }
}
