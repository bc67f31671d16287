/*
 * Declares the MVP contract for the unpaid-order screen: the presenter operations a view can
 * invoke, and a nested View that a presenter can drive. The View extends four shared message and
 * loading interfaces and adds screen actions such as showing unpaid info, loading payment channels
 * and closing the page. Both sides expose a payment session id: the presenter's getter is
 * non-null, while the View's may return null.
 */
package com.cytavel.unpaid.presenter

import com.cytavel.allpay.paycomponent.model.entity.DisplayModeEnum
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.view.ChannelInfo
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.unpaid.model.entity.UnPaidInfo
import com.cytavel.unpaid.model.entity.UnpaidOrder

/**
 * 描述 mvp协议类
 **/
interface IUnpaidPresenter : BasePresenter {

    fun refresh()

    /**
     * Receives the raw PayTypeData together with a non-null channel code, whereas
     * onChannelSelected takes only a nullable ChannelInfo.
     */
    fun selectChannel(rawData: PayTypeData, channelCode: String)

    /**
     * ChannelInfo is nullable, so implementations must accept a call that carries no channel.
     */
    fun onChannelSelected(channelInfo: ChannelInfo?)

    /**
     * Selected coupon ids arrive as a HashSet, so a duplicate id is held only once.
     */
    fun setSelectedCoupons(selectIds: HashSet<String>)

    fun submitPayment()
    
    /**
     * Declared non-null, unlike View.getSessionId, which may return null.
     */
    fun getPaySessionId(): String

    interface View : ErrorMessageView, LoadingMessageView, LoadingView, MessageView {

        /**
         * 展示page成功之后
         */
        fun showUnpaidInfo(unpaidInfo: UnPaidInfo)

        /**
         * 展示异常弹框
         */
        fun showErrorDialog(positiveTitle: String?, message: String?)


        /**
         * 关闭页面
         */
        fun finishPage()

        /**
         * The clientBizType and isNetHasProduct parameters default to "N", and the display mode
         * defaults to NORMAL. With a null onLoadSuccess, nothing runs after loading.
         */
        fun loadChannel(
            businessType: String?,
            clientBizType: String? = "N",
            scene: String?,
            totalAmount: String?,
            orders: List<UnpaidOrder>?,
            displayMode: DisplayModeEnum? = DisplayModeEnum.NORMAL,
            isNetHasProduct: String = "N",
            onLoadSuccess: (() -> Unit)? = null
        )

        /**
         * Has no parameters, so the View decides on its own what the empty state shows.
         */
        fun showEmptyState()

        fun showCouponDialog()

        /**
         *  获取View层的支付SessionID
         */
        fun getSessionId(): String?
    }
}
