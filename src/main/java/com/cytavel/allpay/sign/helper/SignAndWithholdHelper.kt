/*
 * Chains two steps for one agreement: the no-password sign through HelloAllPay, then the status
 * check of the withheld order. The listener hears the sign result first. When the sign fails, no
 * status check runs and neither withhold callback is called.
 */
package com.cytavel.allpay.sign.helper

import android.app.Activity
import com.cytavel.allpay.HelloAllPay
import com.cytavel.allpay.base.helper.CheckOrderStatusHelper
import com.cytavel.allpay.sign.OnSignResultListener
import com.cytavel.allpay.sign.model.entity.SignContractBean
import java.lang.ref.WeakReference

/**
 * Signs an agreement (e.g. WeChat pay score) for an order, then waits for the order it withholds
 * (signContract.paySignOrderNo) to be paid: the order is queried 3 times, 3000 ms apart.
 */
object SignAndWithholdHelper {

    interface SignAndWithholdListener {
        fun onSignSuccess()
        fun onSignFail(errCode: Int, errMsg: String)
        fun onWithholdSuccess()
        fun onWithholdFail(errCode: Int, errMsg: String)
    }

    @JvmStatic
    fun startSignAndWithhold(
        activity: Activity,
        signContract: SignContractBean,
        signFlowNo: String?,
        listener: SignAndWithholdListener
    ) {
        HelloAllPay.signContractWithoutPassword(activity, signContract, object : OnSignResultListener {
            override fun onSuccess() {
                listener.onSignSuccess()
                // Runs only after onSignSuccess has been delivered. signFlowNo and the bean's
                // businessType and paySignOrderNo are handed to the checker unchanged.
                CheckOrderStatusHelper(WeakReference(activity)).check(
                    null, signFlowNo, 0L, 3, 3000L, signContract.businessType, null, signContract.paySignOrderNo,
                    { listener.onWithholdSuccess() },
                    { code, msg -> listener.onWithholdFail(code, msg) }
                )
            }

            override fun onFail(code: Int, errorMsg: String?) {
                // A null sign message becomes an empty string, so onSignFail gets non-null text.
                listener.onSignFail(code, errorMsg ?: "")
            }
        })
    }
}
