/*
 * Binds each AwardBean to one reward row in the fall red packet list. For each row, convert picks
 * one of three layouts: a variable-value coupon, a percentage discount, or a fixed amount. Each
 * layout fills the same money, moneyPrefix and maxDiscount views. The big money text holds the
 * integer part, and moneyPrefix holds the fraction plus a unit string. The go-to-use button
 * appears only when autoSendPrize is true.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.ads.ext.gone
import com.cytavel.ads.ext.visible
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.entity.AwardBean
import com.cytavel.majia.R
import java.math.BigDecimal

/**
 * autoSendPrize is read on every bind, so a change only shows after rows are rebound.
 */
class FallRedPacketListAdapter(
  list: MutableList<AwardBean>,
  var autoSendPrize: Boolean? = false
) :
  BaseQuickAdapter<AwardBean, BaseViewHolder>(R.layout.ad_item_fall_red_packet_award, list) {

  /**
   * Splits on the decimal point, so "12.50" gives money "12" and moneyPrefix ".50" plus the money
   * unit. "8" gives money "8" and a prefix of just the unit.
   */
  private fun setAmount(view: View, amount: String) {
    if (amount.contains(".")) {
      val split = amount.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
      view.findViewById<TextView>(R.id.money).text = split[0]
      view.findViewById<TextView>(R.id.moneyPrefix).text = ".${split[1]}${view.context.resources.getString(R.string.ad_str_money_unit_1)}"
    } else {
      view.findViewById<TextView>(R.id.money).text = amount
      view.findViewById<TextView>(R.id.moneyPrefix).text =
        view.context.resources.getString(R.string.ad_str_money_unit_1)
    }
  }

  /**
   * A threshold of null, zero or below hides the label. A positive threshold is formatted into the
   * achieve-discount string.
   */
  private fun setAmountCoupon(view: View, couponThreshold: BigDecimal?, amount: BigDecimal?) {
    if (couponThreshold != null && couponThreshold > BigDecimal.ZERO) {
      view.findViewById<TextView>(R.id.maxDiscount).visibility = View.VISIBLE
      view.findViewById<TextView>(R.id.maxDiscount).text =
        view.context.resources.getString(
          R.string.ad_str_achieve_discount,
          couponThreshold
        )
    } else {
      view.findViewById<TextView>(R.id.maxDiscount).visibility = View.GONE
    }
    amount?.let {
      // toPlainString keeps exponent form out of the split, so a BigDecimal of 1E+1 renders as
      // "10".
      setAmount(view, it.toPlainString())
    }
  }

  /**
   * Uses the same integer and fraction split as setAmount, but with the discount unit string.
   */
  private fun setDiscount(view: View, discount: String) {
    if (discount.contains(".")) {
      val split = discount.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
      view.findViewById<TextView>(R.id.money).text = split[0]
      view.findViewById<TextView>(R.id.moneyPrefix).text = ".${split[1]}${view.context.resources.getString(R.string.ad_str_discount_unit_1)}"
    } else {
      view.findViewById<TextView>(R.id.money).text = discount
      view.findViewById<TextView>(R.id.moneyPrefix).text =
        view.context.resources.getString(R.string.ad_str_discount_unit_1)
    }
  }

  private fun setDiscountCoupon(
    view: View,
    maxDiscountAmount: BigDecimal?,
    discount: BigDecimal?
  ) {
    // The cap label is shown only for a positive maxDiscountAmount.
    if (maxDiscountAmount != null && maxDiscountAmount > BigDecimal.ZERO) {
      view.findViewById<TextView>(R.id.maxDiscount).visibility = View.VISIBLE
      view.findViewById<TextView>(R.id.maxDiscount).text =
        view.context.resources.getString(
          R.string.max_discount,
          maxDiscountAmount
        )
    } else {
      view.findViewById<TextView>(R.id.maxDiscount).visibility = View.GONE
    }
    discount?.run {
      setDiscount(view, this.toPlainString())
    }
  }

  /**
   * The label always shows the max-gain text. The money view takes the string as given, and the
   * unit is the literal "元" rather than a resource.
   */
  private fun setMutableCoupon(view: View, maxAmount: String?) {
    view.findViewById<TextView>(R.id.maxDiscount).visibility = View.VISIBLE
    view.findViewById<TextView>(R.id.maxDiscount).text =
      view.context.resources.getString(
        R.string.max_gain
      )
    maxAmount?.run {
      view.findViewById<TextView>(R.id.money).text = this
    }
    view.findViewById<TextView>(R.id.moneyPrefix).text = "元"
  }

  override fun convert(helper: BaseViewHolder, item: AwardBean) {
    // Routes taps on tvGoToUse to the adapter's child click listener.
    helper.addOnClickListener(R.id.tvGoToUse)
    helper.itemView.apply {
      // A null autoSendPrize hides the button, the same as false.
      val visibleButton = autoSendPrize == true
      findViewById<FrameLayout>(R.id.tvGoToUse).run {
        if (visibleButton) visible() else gone()
      }
      // This check runs before the couponType switch, so a type 1 coupon with worthSettingType 3
      // never reaches the fixed-amount path.
      if (item.couponType == 1 && item.worthSettingType == 3) {
        setMutableCoupon(this, item.upperWorth)
      } else {
        when (item.couponType) {
          // 打折
          2 -> {
            setDiscountCoupon(this, item.maxDiscountAmount, item.discount)
          }
          // 立减 + 兼容优惠券
          else -> {
            setAmountCoupon(this, item.couponThreshold, item.worth)
          }
        }
      }
      findViewById<TextView>(R.id.title).text = item.propertyName
      findViewById<TextView>(R.id.validityDate).apply {
        visibility = View.VISIBLE
        // A validTime of 0 shows the today text. Any other value, such as 7, is formatted into the
        // duration string.
        text = if (item.validTime == 0) mContext.getString(R.string.ad_str_effective_today_duration) else mContext.getString(R.string.ad_str_effective_duration,item.validTime)
      }
      findViewById<TextView>(R.id.descView).text = item.comments
    }
  }
}
