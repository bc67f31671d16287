/*
 * Shows the withdrawable balance and starts a balance withdrawal. init wires the withdraw button,
 * then loads the withdrawal detail in the activity's lifecycle scope and keeps it in detail, so
 * the button does nothing until that load succeeds. Withdrawing runs the certification check,
 * copies the certificate type and ID prefix from its answer onto the loaded detail, and opens the
 * withdrawal page with that detail as a Serializable extra and the second withdraw type.
 */
package com.cytavel.userbundle.business.balancedetail

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.balancedetail.model.api.WithdrawDetailAction
import com.cytavel.userbundle.business.balancedetail.model.entity.CheckAuthenticationEntity
import com.cytavel.userbundle.business.balancedetail.model.entity.WithdrawDetailEntity
import com.cytavel.userbundle.business.withdrawal.UserWithdrawalActivity
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/**
 * The balance (route /balance/detail): the amount that may be withdrawn; withdrawing checks the real-name
 * certification first, then opens the balance withdrawal with these details.
 */
class BalanceDetailActivity : BaseBackActivity() {
    /**
     * Null until the detail request succeeds; while it is null, taps on the withdraw button are
     * ignored.
     */
    private var detail: WithdrawDetailEntity? = null

    override fun getContentView(): Int = R.layout.user_activity_balance_detail

    override fun init() {
        super.init()
        findViewById<TextView>(R.id.balanceWithdrawTv).setOnClickListener { detail?.let { withdraw(it) } }
        lifecycleScope.launch {
            val response = UserNetClient.create(BalanceService::class.java).withdrawDetail(WithdrawDetailAction()).await()
            // On failure the server message is shown, or the generic network error when there is
            // none, and detail stays null.
            if (!response.isSuccess) {
                showError(response.msg ?: getString(R.string.network_error))
                return@launch
            }
            detail = response.data
            // A null detail or a null maxAmount shows 0.00.
            findViewById<TextView>(R.id.balanceAmountTv).text = detail?.maxAmount ?: "0.00"
        }
    }

    /**
     * silent is false, so the check shows this activity's loading while it runs. For an
     * uncertified user the check routes to certification itself, and neither callback fires.
     */
    private fun withdraw(detail: WithdrawDetailEntity) =
        UserWithdrawCheckCertUtil.checkCertification(this, this, false, object : UserWithdrawCheckCertUtil.CallBack {
            override fun onError(errorCode: Int, errorMsg: String?) = showError(errorMsg.orEmpty())

            override fun onSuccess(data: CheckAuthenticationEntity) {
                // The detail object is changed in place, so the instance put in the bundle carries
                // the ID data from the certification answer.
                detail.certificateType = data.certificateType
                detail.firstSixOfIdCard = data.firstSixOfIdCard
                UserWithdrawalActivity.start(this@BalanceDetailActivity, Bundle().apply {
                    putString(UserWithdrawalActivity.EXTRA_OPEN_WITHDRAW_TYPE, UserWithdrawalActivity.WITHDRAW_TYPE_SECOND)
                    putSerializable(UserWithdrawalActivity.EXTRA_WITHDRAW_DATA, detail)
                })
            }
        })
}
