/*
 * Renders one coupon summary: a count header, the first coupon of a list styled as either a
 * discount or an amount coupon with its validity, and an optional buy-coupon entry. setCouponInfo
 * fills every part and keeps the shown coupon and store in fields. The debounced click handlers
 * set up in init hand those fields to the OnClickListener. A shared-preferences flag records that
 * the buy entry was clicked, and every later bind then hides its hot point.
 */
package com.cytavel.userbundle.business.wallet.home.b.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponStoreBean
import com.cytavel.userbundle.business.wallet.home.model.entity.CouponBean

import java.math.BigDecimal

class CouponView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Clicks are dropped until setOnClickListener is called.
     */
    private var onClickListener: OnClickListener? = null
    private val TAG = "CouponView"

    /**
     * Holds the last coupon shown and is only set when the list is non-empty. An empty list hides
     * couponLayout, so its click cannot reach a stale value.
     */
    private var couponBean: CouponBean? = null

    interface OnClickListener {
        fun onAllCouponClick(view: View)
        fun goToUse(coupon: CouponBean)
        fun buyCoupon(couponStore: CouponStoreBean)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.user_wallet_view_coupon, this)
        // The count header always forwards its click, whether or not any coupon is shown.
        findViewById<TextView>(R.id.walletCouponCountView).setOnClickListener(object :
            NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.onAllCouponClick(v)
            }
        })
        findViewById<RelativeLayout>(R.id.couponLayout).setOnClickListener(object :
            NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                couponBean?.let {
                    onClickListener?.goToUse(it)
                }
            }
        })

        findViewById<RelativeLayout>(R.id.buyCouponLayout).setOnClickListener(object :
            NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                couponStore?.let {
                    onClickListener?.buyCoupon(it)
                }
                // The flag is saved after the click is forwarded, and hotPointView is only updated
                // in setCouponInfo, so the hot point disappears on the next bind, not at once.
                saveLabelConfig()
            }
        })

    }

    /**
     * Both this and saveLabelConfig use the same preference file and key, so a single buy click
     * changes what every later bind reads.
     */
    private fun getLabelConfig() = SPHandle.getInstance(context, "sp_user_wallet_buy_coupon_label_point").getBoolean("user_wallet_buy_coupon_label_point")

    private fun saveLabelConfig() = SPHandle.getInstance(context, "sp_user_wallet_buy_coupon_label_point").putBoolean("user_wallet_buy_coupon_label_point",true)

    //折扣卷样式
    private fun setDiscountCoupon(maxDiscountCoupon: BigDecimal?, discount: String?) {
        // The cap line appears only for a positive cap. For example, 5 is formatted into
        // R.string.max_discount, while 0, a negative value or null hides the line.
        if (maxDiscountCoupon != null && maxDiscountCoupon > 0.toBigDecimal()) {
            findViewById<TextView>(R.id.maxDiscountView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.maxDiscountView).text =
                context.resources.getString(R.string.max_discount, maxDiscountCoupon)
        } else {
            findViewById<TextView>(R.id.maxDiscountView).visibility = View.GONE
        }
        // The value and the prefix are always rewritten, so a view that last showed the other
        // coupon type does not keep its old unit.
        findViewById<TextView>(R.id.walletCouponMoneyView).text = discount
        findViewById<TextView>(R.id.moneyPrefixView).text =
            context.resources.getString(R.string.discount_unit_1)
    }

    //金额券样式
    private fun setAmountCoupon(couponThreshold: BigDecimal?, amount: String?) {
        // Follows the same rule as the discount style, but the positive value is a spend threshold
        // shown through R.string.achieve_discount.
        if (couponThreshold != null && couponThreshold > 0.toBigDecimal()) {
            findViewById<TextView>(R.id.maxDiscountView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.maxDiscountView).text =
                context.resources.getString(R.string.achieve_discount, couponThreshold)
        } else {
            findViewById<TextView>(R.id.maxDiscountView).visibility = View.GONE
        }
        findViewById<TextView>(R.id.walletCouponMoneyView).text = amount
        findViewById<TextView>(R.id.moneyPrefixView).text =
            context.resources.getString(R.string.money_unit)
    }

    // 有效期
    private fun setStartDataAndEndData(expireNotifyWords: String?, startData: String?, endData: String?) {
        // Without expiry wording, the dates are shown in color_P1 with each hyphen turned into a
        // dot. With wording, that text replaces the dates in color_FF4749.
        if (expireNotifyWords.isNullOrEmpty()) {
            findViewById<TextView>(R.id.validityDateView).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_P1
                )
            )
            findViewById<TextView>(R.id.validityDateView).text =
                context.resources.getString(
                    R.string.item_coupon_valid_cycle,
                    startData?.replace("-", "."),
                    endData?.replace("-", ".")
                )
        } else {
            findViewById<TextView>(R.id.validityDateView).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_FF4749
                )
            )
            findViewById<TextView>(R.id.validityDateView).text = expireNotifyWords
        }
    }

    fun setCouponInfo(couponNumber: Int, couponBeanList: ArrayList<CouponBean>?, couponStoreBean: CouponStoreBean?) {
        // Any count above zero, such as 3, fills R.string.user_str_coupon_number. A zero or
        // negative count shows user_str_coupon_all instead.
        findViewById<TextView>(R.id.walletCouponCountView).text =
            if (couponNumber > 0) {
                context.getString(R.string.user_str_coupon_number, couponNumber)
            } else {
                context.getString(R.string.user_str_coupon_all)
            }

        if (couponBeanList.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.couponLayout).visibility = View.GONE
        } else {
            // Only the first coupon is displayed, and the rest of the list is not used here.
            val couponBean = couponBeanList[0]
            Log.i(TAG, "couponBean == ${this.couponBean}")
            findViewById<RelativeLayout>(R.id.couponLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.titleView).text = couponBean.couponName // 名称
            // Type 2 takes the discount style, and every other type value, including unknown ones,
            // takes the amount style.
            if (couponBean.couponType == 2) { // 折扣卷
                setDiscountCoupon(couponBean.maxDiscountAmount, "${couponBean.discount}")
            } else { // 金额卷
                setAmountCoupon(couponBean.couponThreshold, "${couponBean.amount}")
            }

            setStartDataAndEndData(
                couponBean.expireNotifyWords,
                couponBean.startDate,
                couponBean.endDate
            )
            this.couponBean = couponBean
        }

        // Like couponBean, a null store only hides the row and keeps the previous value, which the
        // hidden row cannot deliver.
        if (couponStoreBean == null) {
            findViewById<RelativeLayout>(R.id.buyCouponLayout).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.buyCouponLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.buyCouponTitleView).text = couponStoreBean.buttonText
            findViewById<TextView>(R.id.buyCouponMsgView).text = couponStoreBean.buttonDesc
            // The hot point stays visible until the buy entry has been clicked once.
            findViewById<ImageView>(R.id.hotPointView).visibility = if (getLabelConfig()) View.GONE else View.VISIBLE
            this.couponStore = couponStoreBean
        }
    }

    private var couponStore: CouponStoreBean? = null

    /**
     * This is an overload that takes this view's own interface, so the root View's ordinary click
     * listener is not changed.
     */
    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }
}
