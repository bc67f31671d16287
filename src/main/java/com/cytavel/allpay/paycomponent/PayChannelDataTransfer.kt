package com.cytavel.allpay.paycomponent

import android.app.Activity
import android.content.Context
import com.cytavel.allpay.paycomponent.model.entity.HuaBeiInfoBean
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import org.json.JSONObject
import java.math.BigDecimal

/** Turns cashier data into request data and into the channel lists the cashier shows. */
object PayChannelDataTransfer {
    /** A JSON object of settings as text entries; bad JSON gives null. */
    @JvmStatic
    fun getPayChannelRequestExtraData(json: String): Map<String, String>? = try {
        val jsonObject = JSONObject(json)
        jsonObject.keys().asSequence().associateWith { jsonObject.get(it).toString() }
    } catch (e: Exception) {
        null
    }

    /** The Huabei instalment plan picked among a channel's plans, or null. */
    @JvmStatic
    fun getSelectedFqInfo(fqInfos: List<HuaBeiInfoBean>): HuaBeiInfoBean? = fqInfos.firstOrNull { it.selected == true }

    /** The cashier cannot open: its activity is going, no business type, or no order (the amount is checked at pay). */
    @JvmStatic
    fun isDataInvalid(context: Context, businessType: String?, businessScene: String?, payMoney: String?,
                      balance: String?, payList: List<OrderInfoBean>?): Boolean =
        (context as? Activity)?.let { it.isFinishing || it.isDestroyed } == true ||
            businessType.isNullOrEmpty() || payList.isNullOrEmpty()

    /** The balance covers the amount; anything that is no number counts as not enough. */
    @JvmStatic
    fun checkEnoughPay(payMoney: String?, balance: String?): Boolean = try {
        BigDecimal(balance ?: "0") >= BigDecimal(payMoney ?: "0")
    } catch (e: Exception) {
        false
    }

    /**
     * Splits the server's channels into shown and folded ones (folded stay folded until expanded),
     * each remembering its place in the full list. Balance channels take the caller's balance. The
     * channel picked before (by code) stays picked; else the server's pick; else the first shown
     * channel that can pay.
     */
    @JvmStatic
    @JvmOverloads
    fun fillPayTypeList(data: PayTypeData, show: MutableList<PayTypeBean>, fold: MutableList<PayTypeBean>,
                        payMoney: String, balance: String?, isClickedExpand: Boolean = false,
                        curSelect: PayTypeBean? = null) {
        show.clear()
        fold.clear()
        data.channelList?.forEachIndexed { index, bean ->
            bean.position = index
            if (bean.isBalanceChannel && !balance.isNullOrEmpty()) bean.accountBalance = balance
            if (bean.checkFold && !isClickedExpand) fold.add(bean) else show.add(bean)
        }
        val all = show + fold
        if (curSelect != null && all.any { it.channelCode == curSelect.channelCode }) {
            all.forEach { it.isCheck = it.channelCode == curSelect.channelCode }
        }
        if (all.none { it.isCheck }) {
            show.firstOrNull { it.isBalanceEnough(payMoney) }?.isCheck = true
        }
    }

    /** Without server data: Alipay (picked) and WeChat. */
    @JvmStatic
    fun generateDefaultPayTypeList(show: MutableList<PayTypeBean>, fold: MutableList<PayTypeBean>) {
        show.clear()
        fold.clear()
        show.add(PayTypeBean().apply { channelCode = PayTypeEnum.ALI_PAY.channelCode; payChannel = "支付宝"; isCheck = true })
        show.add(PayTypeBean().apply { channelCode = PayTypeEnum.WECHAT_PAY.channelCode; payChannel = "微信支付"; position = 1 })
    }

    /** Every channel a plain channel row. */
    @JvmStatic
    fun convertListItemType(list: MutableList<PayTypeBean>): MutableList<PayTypeBean> {
        list.forEach { it.itemType = PayTypeBean.PAY_TYPE_ITEM }
        return list
    }

    @JvmStatic
    fun isPositionValid(position: Int) = position >= 0

    /** The picked channel, shown ones first. */
    @JvmStatic
    fun getCurSelectChannelItem(show: List<PayTypeBean>, fold: List<PayTypeBean>): PayTypeBean? =
        show.firstOrNull { it.isCheck } ?: fold.firstOrNull { it.isCheck }
}
