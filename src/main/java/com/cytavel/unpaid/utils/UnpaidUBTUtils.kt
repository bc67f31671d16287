/*
 * Builds tracking events for the unpaid-order cashier screen and sends them through HiUBT. Each
 * method creates one event, fills business fields from its arguments and from the order info that
 * UnpaidRepo returns at call time, then tracks it. The page and pay-click events default to
 * business line "9" and scene "501" unless exactly one order exists. Every method except
 * trackPayError wraps its work in a try block that swallows any Exception, so a failure while
 * building or sending an event does not reach the caller.
 */
package com.cytavel.unpaid.utils

import android.content.Context
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.utils.SystemUtils
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.unpaid.model.entity.CouponDetailBean
import com.cytavel.unpaid.model.entity.UnpaidOrder
import com.cytavel.unpaid.repo.UnpaidRepo

object UnpaidUBTUtils {

    /**
     * A true positionType sends a PageViewEvent and a false one sends a PageViewOutEvent, both for
     * the platform/DefaulterCashier page; a null agreementPaySwitch is reported as "NONE".
     */
    fun trackCashierView(
        context: Context,
        pay_session_id: String,
        data: PayTypeData?,
        agreementPaySwitch: String?,
        positionType: Boolean
    ) {
        try {
            val baseUbtEvent = if (positionType) {
                PageViewEvent(
                    "platform",
                    "DefaulterCashier"
                )
            } else {
                PageViewOutEvent(
                    "platform",
                    "DefaulterCashier"
                )
            }

            baseUbtEvent.putBusinessInfo("Pay_SessionID", pay_session_id)
            baseUbtEvent.putBusinessInfo("AlipayNotInstalledAction", if (SystemUtils.isAliPayInstall(context)) "True" else "False")
            // Only the first order's guid is used; a null or empty order list leaves the field
            // unset.
            UnpaidRepo.getOrderInfo()?.orders?.let {
                if (it.isNotEmpty()) {
                    baseUbtEvent.putBusinessInfo("order_voucher_no", it[0].guid)
                }
            }
            baseUbtEvent.putBusinessInfo(
                "AgreementPaySwitch",
                agreementPaySwitch ?: "NONE"
            )
            // If order info is missing, frontPageId and order_amount are still put, as empty
            // strings.
            baseUbtEvent.putBusinessInfo(
                "frontPageId",
                UnpaidRepo.getOrderInfo()?.frontPageId ?: ""
            )
            baseUbtEvent.putBusinessInfo(
                "order_amount",
                UnpaidRepo.getOrderInfo()?.totalAmount ?: ""
            )
            // The defaults stay when order info is absent or holds zero or several orders. With
            // exactly one order, that order's scene and businessType replace both values. For
            // example, two orders report "9"/"501", while a single order reports its own values.
            var businessLine: String? = "9"
            var sceneCode: String? = "501"
            UnpaidRepo.getOrderInfo()?.orders?.let {
                if (it.size == 1) {
                    sceneCode = it[0].scene
                    businessLine = it[0].businessType
                }
            }
            baseUbtEvent.putBusinessInfo(
                "business_operate_code",
                sceneCode
            )
            baseUbtEvent.putBusinessInfo("business_line_code", businessLine)

            // Puts order_voucher_no again with the same first-order guid, and adds
            // business_trade_no from that order's orderId.
            UnpaidRepo.getOrderInfo()?.orders?.let {
                if (it.isNotEmpty()) {
                    baseUbtEvent.putBusinessInfo("order_voucher_no", it[0].guid)
                    baseUbtEvent.putBusinessInfo("business_trade_no", it[0].orderId)
                }
            }

            // Fields from PayTypeData are added only when data is non-null. The balance, scheme id
            // and JSON-encoded channel list also require a non-empty channelList.
            data?.let {
                // 这个渠道的必须是余额和全部余额
                if (!it.channelList.isNullOrEmpty()) {
                    it.channelList?.forEach {
                        // Each channel whose code matches all-balance or balance pay puts
                        // user_balance, in list order, with a null balance sent as "".
                        if (it.channelCode == PayTypeEnum.ALL_BALANCE_PAY.channelCode ||
                            it.channelCode == PayTypeEnum.BALANCE_PAY.channelCode
                        ) {
                            baseUbtEvent.putBusinessInfo("user_balance", it.accountBalance ?: "")
                        }
                    }
                    baseUbtEvent.putBusinessInfo("pay_scheme_id", it.payProjectGuid ?: "")
                    baseUbtEvent.putBusinessInfo("payScheme", JsonUtils.toJson(it.channelList))
                }
                // DiscountTag is "NO" when marketingActivityId is empty and "OtherDiscount"
                // otherwise.
                baseUbtEvent.putBusinessInfo(
                    "DiscountTag",
                    if (it.marketingActivityId.isEmpty()) "NO" else "OtherDiscount"
                )
                baseUbtEvent.putBusinessInfo("text", it.moreChannelTip ?: "")
                baseUbtEvent.putBusinessInfo("discountText", it.foldPromptTag ?: "")
            }
            // Tracking happens only after every field is set, so an exception anywhere above means
            // no event is sent.
            HiUBT.getInstance().track(baseUbtEvent)
        } catch (e: Exception) {
        }
    }

    /**
     * Here order_amount carries the product's purchase price rather than the order total, and
     * isChoosecard reflects product.isSelect.
     */
    fun trackTyingBannerExposure(
        pay_session_id: String,
        order: UnpaidOrder,
        product: CouponDetailBean
    ) {
        try {
            val exposeEvent = ExposeEvent(
                "platform",
                "DefaulterCashier",
                "tyingBanner",
                "tyingBanner",
                1
            )
            exposeEvent.putBusinessInfo("TyingCardPrice", product.purchasePrice ?: "")
            exposeEvent.putBusinessInfo("Pay_SessionID", pay_session_id)
            // business_line_code comes from order.businessName here, unlike the page and pay-click
            // events, which use businessType or the default "9".
            exposeEvent.putBusinessInfo("business_line_code", order.businessName ?: "")
            exposeEvent.putBusinessInfo("commodity_name", product.name ?: "")
            exposeEvent.putBusinessInfo("TyingCardName", product.name ?: "")
            exposeEvent.putBusinessInfo("coupon_itemid", product.productId ?: "")
            exposeEvent.putBusinessInfo("business_trade_no", order.orderId)
            exposeEvent.putBusinessInfo("order_amount", product.purchasePrice ?: "")
            exposeEvent.putBusinessInfo("isChoosecard", if (product.isSelect) "True" else "False")
            HiUBT.getInstance().track(exposeEvent)
        } catch (e: Exception) {
        }
    }

    /**
     * Fills the same fields as trackTyingBannerExposure but in a ClickButtonEvent, and
     * isChoosecard comes from the isChosen argument instead of product.isSelect.
     */
    fun trackTyingBannerClick(
        pay_session_id: String,
        order: UnpaidOrder,
        isChosen: Boolean,
        product: CouponDetailBean
    ) {
        try {
            val exposeEvent = ClickButtonEvent(
                "platform",
                "DefaulterCashier",
                "tyingBanner"
            )
            exposeEvent.putBusinessInfo("TyingCardPrice", product.purchasePrice ?: "")
            exposeEvent.putBusinessInfo("Pay_SessionID", pay_session_id)
            exposeEvent.putBusinessInfo("business_line_code", order.businessName ?: "")
            exposeEvent.putBusinessInfo("commodity_name", product.name ?: "")
            exposeEvent.putBusinessInfo("TyingCardName", product.name ?: "")
            exposeEvent.putBusinessInfo("coupon_itemid", product.productId ?: "")
            exposeEvent.putBusinessInfo("business_trade_no", order.orderId)
            exposeEvent.putBusinessInfo("order_amount", product.purchasePrice ?: "")
            exposeEvent.putBusinessInfo("isChoosecard", if (isChosen) "True" else "False")
            HiUBT.getInstance().track(exposeEvent)
        } catch (e: Exception) {
        }
    }

    fun trackPayError(
        errorCode: String?,
        errorMsg: String?
    ) {
        // There is no try block here, so an exception from creating or tracking the event
        // propagates to the caller; null code and message are passed to putParam unchanged.
        val pointEvent = BasePointUbtEvent("apmError_DefaulterCashier", "platform")
        pointEvent.putParam("errorMsg", errorMsg)
        pointEvent.putParam("errorCode", errorCode)
        HiUBT.getInstance().track(pointEvent)
    }

    /**
     * channel is reported as fund_channels, and isPaymentTying is sent as the string "True" or
     * "False".
     */
    fun trackPayClick(
        pay_session_id: String,
        channel: String,
        isPaymentTying: Boolean,
        data: PayTypeData?
    ) {
        try {
            val clickButtonEvent = ClickButtonEvent(
                "platform",
                "DefaulterCashier",
                "DefaulterCashier_Pay"
            )
            clickButtonEvent.putBusinessInfo("fund_channels", channel)
            clickButtonEvent.putBusinessInfo("PaymentTyingTag", if (isPaymentTying) "True" else "False")
            clickButtonEvent.putBusinessInfo("Pay_SessionID", pay_session_id)
            clickButtonEvent.putBusinessInfo(
                "order_amount",
                UnpaidRepo.getOrderInfo()?.totalAmount ?: ""
            )
            UnpaidRepo.getOrderInfo()?.orders?.let {
                if (it.isNotEmpty()) {
                    clickButtonEvent.putBusinessInfo("order_voucher_no", it[0].guid)
                    clickButtonEvent.putBusinessInfo("business_trade_no", it[0].orderId)
                }

            }
            // order_amount is put a second time with the same value read from UnpaidRepo.
            clickButtonEvent.putBusinessInfo(
                "order_amount",
                UnpaidRepo.getOrderInfo()?.totalAmount ?: ""
            )
            // This applies the same single-order rule as trackCashierView: "9" and "501" remain
            // unless exactly one order exists.
            var businessLine: String? = "9"
            var sceneCode: String? = "501"
            UnpaidRepo.getOrderInfo()?.orders?.let {
                if (it.size == 1) {
                    sceneCode = it[0].scene
                    businessLine = it[0].businessType
                }
            }
            clickButtonEvent.putBusinessInfo(
                "business_operate_code",
                sceneCode
            )
            clickButtonEvent.putBusinessInfo("business_line_code", businessLine)

            // Only the discount and tip texts come from data here; no balance, scheme id or
            // channel list fields are sent.
            data?.let {
                clickButtonEvent.putBusinessInfo(
                    "DiscountTag",
                    if (it.marketingActivityId.isEmpty()) "NO" else "OtherDiscount"
                )
                clickButtonEvent.putBusinessInfo("text", it.moreChannelTip ?: "")
                clickButtonEvent.putBusinessInfo("discountText", it.foldPromptTag ?: "")
            }
            HiUBT.getInstance().track(clickButtonEvent)
        } catch (e: Exception) {
        }
    }
}
