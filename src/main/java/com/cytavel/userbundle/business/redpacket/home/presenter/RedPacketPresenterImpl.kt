/*
 * Drives the red packet wallet page: loads the balance summary and a single promotional banner,
 * and handles transfer-to-balance, withdrawal and link clicks on behalf of the view. Each network
 * call runs in the presenter's coroutine and reports back through the view, with showLoading
 * before and hideLoading on success. getMyRedPacketInfo, triggered from onResume, stores the
 * amount in maxWithdrawAmount, which the withdrawal bundle and the transfer request then reuse. A
 * transfer follows a fixed chain: showTransferDialog, then showConfirmDialog, then
 * transferToBalance, which opens the success page and reloads the summary.
 */
package com.cytavel.userbundle.business.redpacket.home.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.bundlelibrary.util.spannablestring.SpannableStringUtil
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.suspend
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.userbundle.business.balancedetail.UserWithdrawCheckCertUtil
import com.cytavel.userbundle.business.balancedetail.model.entity.CheckAuthenticationEntity
import com.cytavel.userbundle.business.balancedetail.model.entity.WithdrawDetailEntity
import com.cytavel.userbundle.business.commitsuccess.TurnToWalletCommitSuccessActivity
import com.cytavel.userbundle.business.redpacket.detail.RedPacketDetailActivity
import com.cytavel.userbundle.business.redpacket.home.model.RedPacketService
import com.cytavel.userbundle.business.redpacket.home.model.api.RedPacketRequest
import com.cytavel.userbundle.business.redpacket.home.model.api.RedPacketSourceRequest
import com.cytavel.userbundle.business.redpacket.home.model.api.RedPacketToBalanceRequest
import com.cytavel.userbundle.business.redpacket.home.model.entity.RideAwardInfoBean
import com.cytavel.userbundle.business.withdrawal.UserWithdrawalActivity
import com.cytavel.userbundle.environment.UserH5Helper
import com.cytavel.userbundle.net.UserNetClient
import java.math.BigDecimal
import kotlinx.coroutines.launch
import org.codehaus.jackson.type.TypeReference

/**
 * 我的红包
 */
internal class RedPacketPresenterImpl(context: Context, var view: RedPacketPresenter.View) : AbstractMustLoginPresenter(context, view), RedPacketPresenter {

    /**
     * Banner data backing onBannerClicked, which looks an entry up by the view's banner position;
     * a failed parse leaves a single empty bean in it.
     */
    private var rideAwardInfoList = ArrayList<RideAwardInfoBean>()
    /**
     * Last amount reported by the summary call; it stays empty until getMyRedPacketInfo succeeds,
     * and both the withdrawal bundle and the transfer request send it as is.
     */
    private var maxWithdrawAmount = ""
    /**
     * First of two dialogs in the transfer flow, built once and reused on later calls of
     * showTransferDialog.
     */
    private var confirmDialog: HMUIAlertDialog? = null

    override fun loadAdvertBanner() {
        view.showLoading()
        // The request carries the location manager's current area and city codes plus a fixed
        // config key, so the banner can differ by location.
        coroutine.launch {
            val param = RedPacketSourceRequest().apply {
                adCode = LocationManager.getInstance().adCode
                cityCode = LocationManager.getInstance().cityCode
                configKey = "rideAwardInfo"
            }

            val response = UserNetClient.createService(RedPacketService::class.java)
                    .getRedPacketSourceInfo(param).suspend(this@RedPacketPresenterImpl)

            // Only the success branch attempts parsing; a failed response just tells the view
            // there is no banner.
            if (response.isSuccess) {
                view.hideLoading()
                try {
                    //数据
                    val resourceViewInfo = JsonUtils.fromJson(
                            response.data, object : TypeReference<RideAwardInfoBean>() {}
                    )
                    rideAwardInfoList.add(resourceViewInfo)
                    // A banner is shown only when both image and link are present; for example an
                    // image without a detailUrl still gives showAdverts(null).
                    if (resourceViewInfo.imageUrl.isEmpty() || resourceViewInfo.detailUrl.isEmpty()) {
                        view.showAdverts(null)
                    } else {
                        val bannerList = ArrayList<String>()
                        bannerList.add(resourceViewInfo.imageUrl)
                        view.showAdverts(bannerList)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    rideAwardInfoList.clear()
                    rideAwardInfoList.add(RideAwardInfoBean())
                    view.showAdverts(null)
                }
            } else {
                view.showAdverts(null)
                view.hideLoading()
            }


        }
    }

    /**
     * Records a tracking event carrying the link, then opens it in the web page; entries without a
     * link do nothing.
     */
    override fun onBannerClicked(position: Int) {
        val ad = rideAwardInfoList[position]
        if (ad.detailUrl.isEmpty()) {
            return
        }
        val params = HashMap<String, String>()
        params["attributeType1"] = "链接地址"
        params["attributeValue1"] = ad.detailUrl
        UbtUtil.addPlatformClickBtn("APP_钱包_红包", "APP_钱包_红包_资源位", params)
        WebStarter.with(context).url(ad.detailUrl).start()
    }

    /**
     * Reloads the summary every time the page resumes, which also refreshes maxWithdrawAmount
     * after returning from withdrawal or the success page.
     */
    override fun onResume() {
        getMyRedPacketInfo()
    }

    override fun openRedPacketDetail() {
        RedPacketDetailActivity.start(context)
        UbtUtil.addPlatformClickBtn("APP_我的钱包_红包", "APP_红包明细", null)
    }

    override fun showTransferDialog() {
        UbtUtil.addPlatformClickBtn("APP_我的钱包_红包", "APP_红包_转入哈啰钱包", null)
        // Built lazily on first use; its cancel button dismisses it and its confirm button opens a
        // second, separate dialog without dismissing this one.
        if (confirmDialog == null) {
            // Message is three styled spans: the first and third in color_D1, the middle one bold
            // in color_R.
            val message = SpannableStringUtil.getBuilder(context.getText(R.string.my_red_packet_to_balance_dialog_text_1))
                    .setForegroundColor(ContextCompat.getColor(context, R.color.color_D1))
                    .append(context.getText(R.string.my_red_packet_to_balance_dialog_text_2)).setBold()
                    .setForegroundColor(ContextCompat.getColor(context, R.color.color_R))
                    .append(context.getText(R.string.my_red_packet_to_balance_dialog_text_3))
                    .setForegroundColor(ContextCompat.getColor(context, R.color.color_D1)).create()
            val builder = HMUIDialogHelper.Builder04(context).apply {
                setMessage(message)
                setButton(IDialogContentProvider.ButtonParams().apply {
                    text = getString(R.string.my_red_packet_cancle)
                    type = 1
                    handler = View.OnClickListener {
                        confirmDialog?.dismiss()
                    }
                })
                setButton(IDialogContentProvider.ButtonParams().apply {
                    text = getString(R.string.my_red_packet_sure)
                    type = 0
                    handler = View.OnClickListener {
                        showConfirmDialog()
                    }
                })
            }
            confirmDialog = builder.build().apply {
                setCanceledOnTouchOutside(true)
                setCancelable(true)
            }
        }
        confirmDialog?.show()
    }

    /**
     * Runs the certification check before withdrawal; an error is handed to onFailed, and on
     * success the returned certificate data is passed to goToWithdrawal.
     */
    override fun checkWithdrawCertification() {
        UserWithdrawCheckCertUtil.checkCertification(context as Activity, view, false,
                object : UserWithdrawCheckCertUtil.CallBack {

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        onFailed(errorCode, errorMsg)
                    }

                    override fun onSuccess(data: CheckAuthenticationEntity) {
                        goToWithdrawal(data)
                    }
                })
    }

    /**
     * Opens the withdrawal page with the open type "1", the stored maximum amount and a detail
     * entity filled only with the certificate type and the first six ID digits from the check.
     */
    private fun goToWithdrawal(checkCertificationBean: CheckAuthenticationEntity) {
        val bundle = Bundle().apply {
            putString("user_open_withdraw_type", "1")
            putString("user_withdrawal_max_amount", maxWithdrawAmount)
            val withdrawData = WithdrawDetailEntity().apply {
                certificateType = checkCertificationBean.certificateType
                firstSixOfIdCard = checkCertificationBean.firstSixOfIdCard
            }
            putSerializable("user_withdraw_data", withdrawData)
        }
        UserWithdrawalActivity.start(context, bundle)
    }

    /**
     * Opens a fixed H5 page from UserH5Helper and then records the click.
     */
    override fun openRedPacketRule() {
        WebStarter.with(context).url(UserH5Helper.getH5Url("guid=b164adc29a82436aa9ab2f9e2534a828")).start()
        UbtUtil.addPlatformClickBtn("APP_我的钱包_红包", "APP_红包攻略", null)
    }

    /**
     * Builds a fresh dialog on each call instead of caching it, using the same three-span styling
     * as the first dialog.
     */
    fun showConfirmDialog() {

        val message = SpannableStringUtil.getBuilder(context.getText(R.string.my_red_packet_to_balance_confirm_dialog_text_1))
                .setForegroundColor(ContextCompat.getColor(context, R.color.color_D1))
                .append(context.getText(R.string.my_red_packet_to_balance_confirm_dialog_text_2))
                .setBold().setForegroundColor(ContextCompat.getColor(context, R.color.color_R))
                .append(context.getText(R.string.my_red_packet_to_balance_confirm_dialog_text_3))
                .setForegroundColor(ContextCompat.getColor(context, R.color.color_D1)).create()
        // This local variable hides the field, and the button handlers capture it, so they dismiss
        // this dialog and never the cached one.
        var confirmDialog: HMUIAlertDialog? = null
        val builder = HMUIDialogHelper.Builder04(context).apply {
            setMessage(message)
            setButton(IDialogContentProvider.ButtonParams().apply {
                text = getString(R.string.my_red_packet_sure)
                type = 0
                // Dismisses before starting the transfer, so the loading state from
                // transferToBalance is not covered by the dialog.
                handler = View.OnClickListener {
                    confirmDialog?.dismiss()
                    transferToBalance()
                }
            })
            setButton(IDialogContentProvider.ButtonParams().apply {
                text = getString(R.string.my_red_packet_cancle)
                type = 1
                handler = View.OnClickListener {
                    confirmDialog?.dismiss()
                }
            })
        }

        confirmDialog = builder.build().apply {
            setCanceledOnTouchOutside(true)
            setCancelable(true)
            show()
        }
    }

    /**
     * Fills the page from the summary response; only the success branch updates the view or
     * maxWithdrawAmount.
     */
    private fun getMyRedPacketInfo() {
        view.showLoading()

        coroutine.launch {
            val response = UserNetClient.createService(RedPacketService::class.java)
                    .getRedPacketInfo(RedPacketRequest())
                    .suspend(this@RedPacketPresenterImpl)

            if (response.isSuccess) {
                view.hideLoading()
                maxWithdrawAmount = response.data.amount
                view.showMoney(response.data.amount)
                // Sets the server's canWithdraw flag first; the checks below can later switch
                // submit off, but never back on.
                view.setSubmitEnabled(response.data.canWithdraw)
                // Transfer to balance is enabled only for a positive amount; for example "0.00"
                // parses to 0.0 and disables it.
                view.setBalanceEnabled((response.data.amount.toDouble() > 0.0))
                var withDrawAmount = response.data.withDrawAmount
                // A null or empty withdrawal amount is treated as "0", and any value BigDecimal
                // cannot parse also falls back to zero.
                var withDrawAmountD: BigDecimal = try {
                    if (TextUtils.isEmpty(withDrawAmount)) {
                        withDrawAmount = "0"
                    }
                    BigDecimal(withDrawAmount)
                } catch (e: Exception) {
                    BigDecimal("0")
                }
                // compareTo returns 1 only when the amount is above zero; for example "12.50"
                // shows the in-progress message and disables submit, while "0" goes to the else
                // branch.
                if (withDrawAmountD.compareTo(BigDecimal("0")) == 1) {//提现中
                    view.setMsgEnabled(true)
                    view.showRedPacketMessage(getString(R.string.my_red_packet_withdraw_deposit_ing))
                    view.setSubmitEnabled(false)
                } else {
                    val remainWithdrawTime = response.data.remainWithdrawTime
                    // Zero remaining withdrawals disables submit; a negative count does not reach
                    // this line but still gets the over-limit message below.
                    if (remainWithdrawTime == 0) {
                        view.setSubmitEnabled(false)
                    }

                    view.setMsgEnabled(false)
                    // A positive count fills the message with the lower limit and the count, for
                    // example 3 remaining gives the formatted my_red_packet_msg; zero or less
                    // shows my_red_packet_msg_beyond.
                    view.showRedPacketMessage(if (remainWithdrawTime > 0) {
                        getString(R.string.my_red_packet_msg, response.data.lowerLimitAmount, remainWithdrawTime)
                    } else {
                        getString(R.string.my_red_packet_msg_beyond)
                    })
                }
                // Called only after a successful load, once every view field above has been set.
                view.onPageFinished()
            }
        }
    }

    /**
     * Transfers the whole amount stored by the last summary load, not an amount entered by the
     * user.
     */
    private fun transferToBalance() {
        view.showLoading()

        coroutine.launch {
            val response = UserNetClient.createService(RedPacketService::class.java)
                    .transferToBalance(RedPacketToBalanceRequest(maxWithdrawAmount))
                    .suspend(this@RedPacketPresenterImpl)
            if (response.isSuccess) {
                view.hideLoading()
                TurnToWalletCommitSuccessActivity.start(context)
                // Reloads the summary right after opening the success page, so the amount and
                // button states show the new balance.
                getMyRedPacketInfo()
            }
        }
    }
}
