/*
 * Shows a bottom success dialog after payment. It fills the dialog from businessObject:
 * realAmount, discountAmount, paymentDetail and orders. It can also add an extra view that
 * crossViewHolder creates under the key "p_pay_success". The finish button tracks a click,
 * dismisses the dialog and schedules the callbacks, which run on the main thread 400 ms later in a
 * fixed order. If building or showing the dialog throws, the same delayed callbacks run anyway.
 * Each dismissal tracks a page-out event and releases the extra view.
 */
package com.cytavel.allpay.cross

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.cytavel.allpay.init.ICrossViewHolder
import com.cytavel.allpay.paycomponent.listener.AggregateResultListener
import com.cytavel.allpay.paycomponent.listener.PayResultDetailCallback
import com.cytavel.allpay.paycomponent.model.entity.PayResultOrderInfo
import com.cytavel.allpay.paycomponent.view.BottomDialog
import com.cytavel.allpay.utils.DeviceUtils
import com.cytavel.allpay.utils.PayNumUtils
import com.cytavel.allpay.utils.SizeUtil
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.ui.model.entity.TypefacesType
import com.cytavel.ui.util.HMUITypefacesTool

public class PaySuccessCross(
    val context: Context,
    private val crossViewHolder: ICrossViewHolder?
) {

    /**
     * If inflation returns null, the method only releases the extra view and returns, and no
     * callback is scheduled on that path.
     */
    fun showSuccessDialog(
        callback: AggregateResultListener?,
        businessObject: Map<String, Any?>?, callbackFinish: () -> Unit
    ) {
        try {
            val contentView = LayoutInflater.from(context).inflate(
                R.layout.pay_view_platform_success,
                null
            )

            if (contentView == null) {
                crossViewHolder?.releaseCrossView("p_pay_success")
                return
            }

            val dialog = BottomDialog(context, R.style.payDialog)
            // Back presses and outside touches cannot close the dialog, so in this code the finish
            // button is what dismisses it and schedules the callbacks.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setContentView(contentView)
            // The listener also runs on the dismissal from dismissAndCallback, so page-out
            // tracking and release happen once per dismissal.
            dialog.setOnDismissListener { handleDismiss(businessObject, it) }

            val amountTv = contentView.findViewById<TextView>(R.id.amountTv)
            if (amountTv != null) {
                try {
                    // A font lookup failure is swallowed, so the amount text is still set.
                    amountTv.typeface = HMUITypefacesTool.getTypeface(
                        amountTv.context,
                        TypefacesType.DIN_ALTERNATE
                    )
                } catch (t: Throwable) {
                    // ignore
                }
                amountTv.text = businessObject?.get("realAmount") as? String ?: ""
            }

            val marketingReduceAmount = businessObject?.get("discountAmount") as? String
            // A missing view makes !! throw, and the outer catch turns that into a delayed
            // callback without showing the dialog.
            val marketingTv = contentView.findViewById<TextView>(R.id.marketing_tv)!!
            // A discount such as "5.00" is shown only when isPositiveNumber accepts it; it is
            // formatted into the marketing string. Otherwise the row is hidden.
            if (PayNumUtils.isPositiveNumber(marketingReduceAmount)) {
                marketingTv.visibility = View.VISIBLE
                marketingTv.text = context.getString(
                    R.string.pay_cross_marketing_text,
                    marketingReduceAmount
                )
            } else {
                marketingTv.visibility = View.GONE
            }

            val composePayTv = contentView.findViewById<TextView>(R.id.compose_pay_tv)!!
            val paymentDetail = businessObject?.get("paymentDetail") as? String
            if (!paymentDetail.isNullOrEmpty()) {
                composePayTv.visibility = View.VISIBLE
                composePayTv.text = paymentDetail
            } else {
                composePayTv.visibility = View.GONE
            }

            // The 36 is scaled to the screen by SizeUtil and applied only as left and right
            // padding.
            val padding = SizeUtil.scaleToScreen(context, 36)
            contentView.findViewById<LinearLayout>(R.id.contentLayer)!!
                .setPadding(padding, 0, padding, 0)

            // The extra view is added only when the holder returns one; it gets 24 dp margins
            // above and below and full width.
            crossViewHolder?.createCrossView(context, "p_pay_success", businessObject)?.let {
                val cross = contentView.findViewById<FrameLayout>(R.id.crossView)!!
                cross.addView(it)
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.topMargin = DeviceUtils.dp2px(it.context, 24f)
                lp.bottomMargin = DeviceUtils.dp2px(it.context, 24f)
                cross.layoutParams = lp
            }

            contentView.findViewById<TextView>(R.id.actionTv)!!.setOnClickListener {
                handleActionClick(
                    dialog,
                    businessObject,
                    callback,
                    callbackFinish,
                    it
                )
            }

            dialog.show()

            // The page view is tracked only after show() returns without throwing.
            trackPaymentSuccessPage(businessObject)
        } catch (e: Exception) {
            // The extra view is released here directly, because the dismiss listener may not have
            // been set or may never fire on this path.
            scheduleCallback(businessObject, callback, callbackFinish)
            crossViewHolder?.releaseCrossView("p_pay_success")
        }
    }

    private fun handleDismiss(
        businessObject: Map<String, Any?>?,
        it: DialogInterface?
    ) {
        trackPaymentSuccessPageOut(businessObject)
        crossViewHolder?.releaseCrossView("p_pay_success")
    }

    private fun handleActionClick(
        dialog: BottomDialog,
        businessObject: Map<String, Any?>?,
        callback: AggregateResultListener?,
        callbackFinish: () -> Unit,
        it: View?
    ) {
        trackFinishClick()
        dismissAndCallback(dialog, businessObject, callback, callbackFinish)
    }

    private fun dismissAndCallback(
        dialog: BottomDialog,
        businessObject: Map<String, Any?>?,
        callback: AggregateResultListener?,
        callbackFinish: () -> Unit
    ) {
        // A failed dismiss is ignored so that the callbacks are still scheduled.
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            // ignore
        }
        scheduleCallback(businessObject, callback, callbackFinish)
    }

    private fun scheduleCallback(
        businessObject: Map<String, Any?>?,
        callback: AggregateResultListener?,
        callbackFinish: () -> Unit
    ) {
        val callbackSuccessRunnable = Runnable {
            invokeCallback(callback, businessObject, callbackFinish)
        }
        // A new main-looper Handler is created on each call, so the callbacks run on the main
        // thread whatever thread calls this; nothing cancels the post.
        Handler(Looper.getMainLooper()).postDelayed({
            runCallback(callbackSuccessRunnable)
        }, 400)
    }

    private fun runCallback(callbackSuccessRunnable: Runnable) {
        callbackSuccessRunnable.run()
    }

    private fun invokeCallback(
        callback: AggregateResultListener?,
        businessObject: Map<String, Any?>?,
        callbackFinish: () -> Unit
    ) {
        // The order is onSuccess, then onResult for detail callbacks, then callbackFinish, which
        // runs even when the callback is null.
        callback?.onSuccess()
        if (callback is PayResultDetailCallback) {
            val data = mutableMapOf<String, Any?>()
            // A missing or non-String discount gives an empty map rather than an empty value.
            val discount = businessObject?.get("discountAmount") as? String ?: ""
            if (!TextUtils.isEmpty(discount)) {
                data["discountAmount"] = discount
            }
            callback.onResult(data)
        }
        callbackFinish()
    }

    /**
     * The page-view and page-out events use the same page name and businessCode, so the two can be
     * paired.
     */
    private fun trackPaymentSuccessPage(businessObject: Map<String, Any?>?) {
        val paySuccess =
            PageViewEvent("platform", "platform_payment_success_page")
        paySuccess.putBusinessInfo("businessCode", buildBusinessTypes(businessObject))
        HiUBT.getInstance().trackEvent(paySuccess)
    }

    private fun trackPaymentSuccessPageOut(businessObject: Map<String, Any?>?) {
        val pageOutEvent =
            PageViewOutEvent("platform", "platform_payment_success_page")
        pageOutEvent.putBusinessInfo("businessCode", buildBusinessTypes(businessObject))
        HiUBT.getInstance().trackEvent(pageOutEvent)
    }

    private fun trackFinishClick() {
        // The click event carries no businessCode, unlike the page events.
        val clickButtonEvent = ClickButtonEvent(
            "platform", "platform_payment_success_page",
            "platform_finish_button"
        )
        HiUBT.getInstance().trackEvent(clickButtonEvent)
    }

    /**
     * Example: orders with business types "A", null and "B" give "A,B". Items that are not
     * PayResultOrderInfo, or whose type is null, are skipped, and a null or empty map gives "".
     */
    private fun buildBusinessTypes(businessObject: Map<String, Any?>?): String {
        if (businessObject == null || businessObject.isEmpty()) {
            return ""
        }
        val sb = StringBuilder()
        val orders = businessObject["orders"] as? List<*>
        if (orders != null) {
            for (order in orders) {
                val item = order as? PayResultOrderInfo ?: continue
                val businessType = item.businessType
                if (businessType == null) {
                    continue
                }
                sb.append(businessType).append(",")
            }
        }
        // Removes the trailing comma, so a single order "A" turns "A," into "A".
        return if (sb.length >= 2 && sb.endsWith(",")) {
            sb.substring(0, sb.length - 1)
        } else {
            sb.toString()
        }
    }
}
