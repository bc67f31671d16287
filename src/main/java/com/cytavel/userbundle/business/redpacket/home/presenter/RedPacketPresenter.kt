/*
 * Declares the contract between the my-red-packets screen and its presenter. The presenter answers
 * taps on the banner, detail, rules, transfer and withdraw entries. It pushes the amount,
 * messages, enabled states and advert images back through View, which also inherits error and
 * loading display from the shared library interfaces.
 */
package com.cytavel.userbundle.business.redpacket.home.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** My red packets: the amount, transfer to the wallet balance, withdrawal and the advert banner. */
interface RedPacketPresenter : BasePresenter {
    fun loadAdvertBanner()
    fun onBannerClicked(position: Int)
    fun openRedPacketDetail()
    fun showTransferDialog()
    fun checkWithdrawCertification()
    fun openRedPacketRule()

    interface View : ErrorMessageView, LoadingView {
        fun showToast(str: String)
        fun onPageFinished()
        fun setBalanceEnabled(enable: Boolean)
        fun showRedPacketMessage(info: String)
        fun showMoney(money: String)
        fun setMsgEnabled(enable: Boolean)
        fun setSubmitEnabled(enable: Boolean)
        fun showAdverts(imgUrls: ArrayList<String>?)
    }
}
