/*
 * Binds each coupon entry of a tab into a recycled list row and handles taps on it. convert hands
 * every row to bindCouponView, which picks one of three layouts (free-order, amount or discount,
 * or logo with code), then sets the validity line, the description, the click handlers, the usable
 * state and an exposure event, in that order. Taps go through onCouponClick, which copies the
 * coupon code, shows a platform toast or opens the target URL, and then sends tracking events. The
 * constructor's context and couponTabItem are shared by all rows, and each item's expand flag is
 * the only per-row state that a tap changes.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.adapter

import android.content.Context
import android.graphics.Rect
import android.text.Layout
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.publicbundle.utils.SystemUtils
import com.cytavel.ui.model.entity.TypefacesType
import com.cytavel.ui.util.HMUITypefacesTool
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.coupon.mycoupon.helper.AllCouponHelper
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.getBusinessInfo
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponTabItem
import com.cytavel.userbundle.business.coupon.mycoupon.view.ExpandableTextView
import com.cytavel.userbundle.utils.UserUbtUtil

import kotlinx.android.synthetic.main.user_item_coupon_v2.view.*

import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * couponTabItem.couponTabCode decides, together with each item's propertyType, whether a row is
 * shown and tapped as a copyable code or as a usable discount. The same test appears in
 * bindCouponView and in onCouponClick.
 */
class CouponAdapterV2(private val context: Context, private var couponTabItem: CouponTabItem,
                      private val parentIndex: Int)
    : BaseQuickAdapter<CouponItem, BaseViewHolder>(R.layout.user_item_coupon_v2) {

    /**
     * Delegates every bind to bindCouponView.
     */
    override fun convert(baseViewHolder: BaseViewHolder, data: CouponItem?) {
        bindCouponView(baseViewHolder, data)
    }

    /**
     * A null item sends nothing and does nothing. Otherwise exactly one action runs, then both
     * tracking calls fire. The copy branch uses the same tab-code-2 or propertyType-5 test as the
     * logo layout, and it overrides the event id given by the caller. The success toast appears
     * only when the clipboard copy returns true. For usePort 2 or 3 only a toast is shown and no
     * page is opened. Any other port opens targetUrl, or does nothing if it is null.
     */
    private fun onCouponClick(ubtId: String, data: CouponItem?) {
        data?.also { couponItem ->
            var eventId = ubtId
            // A null tab name is sent as an empty string. Business info entries from the item are
            // merged over this map afterwards.
            val params = hashMapOf("tabname" to (couponTabItem.couponTabName
                    ?: ""))
            couponItem.getBusinessInfo()?.also { params.putAll(it) }

            if (couponTabItem.couponTabCode == 2 || couponItem.propertyType == 5) {
                if (SystemUtils.copyToClipboard(context, couponItem.couponCode)) {
                    HMUIToast.toast(context, context.resources.getString(R.string.item_gift_coupon_copy_success))
                }
                eventId = "market_wallet_couponlist_copycode"
            } else {
                when (couponItem.usePort) {
                    2 -> {
                        HMUIToast.toast(context, context.getString(R.string.user_str_coupon_ali_msg))
                    }
                    3 -> {
                        HMUIToast.toast(context, context.getString(R.string.user_str_coupon_wechat_msg))
                    }
                    else -> {
                        couponItem.targetUrl?.also {
                            WebStarter.with(this.getContext()).setUrl(it)
                                    .start()
                        }
                    }
                }
            }

            UserUbtUtil.trackEvent("market", "market_wallet_couponlist", eventId, params)
            HiUBT.getInstance().track(
                    ClickButtonEvent("platform", "APP_platformcoupon", "coupon_SKU").apply {
                        putBusinessInfo("coupon_batch",couponItem.guid)
                        putBusinessInfo("coupon_name",couponItem.couponNameSafely)
                    })
        }
    }

    private fun setDescText(expandableTextView: ExpandableTextView, position: Int, desc: String?, startTime: String?, endTime: String?, expand: Boolean) {
        // Valid from its start up to today means started: a coupon past its end keeps its rules,
        // and only one that has not started yet shows the notice.
        if (isInValidPeriod(startTime, endTime) || isInValidPeriod(startTime, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()))) {
            // A new one-entry array is built on every bind, so the expanded or collapsed state
            // comes only from the item's expand flag.
            expandableTextView.setText(desc, SparseBooleanArray().apply { put(position, !expand) }, position)
        } else {
            expandableTextView.setText(expandableTextView.context.resources.getString(R.string.user_str_not_yet_in_force))
        }
    }

    /**
     * Runs after the layout methods, so it can override their button visibility. When the item is
     * usable, an INVISIBLE button, set by setAmountLayout for non-copy items, stays invisible and
     * keeps its space. An unusable row is dimmed to half opacity and its button is removed.
     */
    private fun setUsableState(itemView: View, usable: Boolean) {
        if (usable) {
            itemView.layoutCouponBusiness.alpha = 1f
            if (itemView.tvGoToUse.visibility != View.INVISIBLE) itemView.tvGoToUse.visibility = View.VISIBLE
        } else {
            itemView.layoutCouponBusiness.alpha = 0.5f
            itemView.tvGoToUse.visibility = View.GONE
        }
    }

    /**
     * A threshold of null, zero or below hides the threshold line. A null amount leaves the money
     * text untouched.
     */
    private fun setDiscountInfo(itemView: View, threshold: BigDecimal?, amount: BigDecimal?) {
        if (threshold != null && threshold > BigDecimal.ZERO) {
            itemView.maxDiscount.visibility = View.VISIBLE
            itemView.maxDiscount.text = itemView.context.resources.getString(R.string.achieve_discount, threshold)
        } else {
            itemView.maxDiscount.visibility = View.GONE
        }
        amount?.also {
            setMoneyText(itemView, it.toPlainString())
        }
    }

    //tabCode=2或者ic类型的券显示点卡/抵扣券
    private fun setAmountLayout(itemView: View, couponItem: CouponItem) {
        // Shows the logo instead of the amount block. An activityType of -99 means a copy button
        // plus the coupon code. Any other type keeps the button's space but hides it and shows the
        // activity prompt.
        itemView.layout_amount.visibility = View.GONE
        itemView.ivLogo.visibility = View.VISIBLE

        Glide.with(itemView.context).load(couponItem.logo).into(itemView.ivLogo)
        if (couponItem.activityType == -99) {
            itemView.tvGoToUse.visibility = View.VISIBLE
            itemView.tvGoToUse.text = itemView.tvGoToUse.context.resources.getString(R.string.item_gift_coupon_copy)

            itemView.maxDiscount.visibility = View.VISIBLE
            itemView.maxDiscount.text = itemView.maxDiscount.context.resources.getString(R.string.item_gift_coupon_number, couponItem.couponCode)
        } else {
            itemView.tvGoToUse.visibility = View.INVISIBLE
            itemView.tvGoToUse.text = null

            itemView.maxDiscount.visibility = View.VISIBLE
            itemView.maxDiscount.text = couponItem.activityPrompt
        }
        // Clears any port icon that setCouponIcon may have left on this recycled title view.
        itemView.title.setCompoundDrawables(null, null, null, null)
    }

    //usePort:消费平台 1.APP全局券,2.支付宝,3.微信，若usePort有值，
    //则显示该券的消费平台icon
    private fun setCouponIcon(itemView: View, usePort: Int) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon is sized
        // to its minimum width and height. An unknown port yields null, which removes the icon.
        val drawable = when (usePort) {
            1 -> {
                ContextCompat.getDrawable(itemView.context, R.drawable.icon_coupon_app_port)?.apply {
                    val rect = Rect(0, 0, minimumWidth, minimumHeight)
                    bounds = rect
                }
            }
            2 -> {
                ContextCompat.getDrawable(itemView.context, R.drawable.icon_coupon_ali_port)?.apply {
                    val rect = Rect(0, 0, minimumWidth, minimumHeight)
                    bounds = rect
                }
            }
            3 -> {
                ContextCompat.getDrawable(itemView.context, R.drawable.icon_coupon_wechat_port)?.apply {
                    val rect = Rect(0, 0, minimumWidth, minimumHeight)
                    bounds = rect
                }
            }
            else -> {
                null
            }
        }
        itemView.title.setCompoundDrawables(null, null, drawable, null)
    }

    /**
     * Resets the visibilities that the free-order and logo layouts change, because the row may be
     * a recycled view from either of them. Calculate type 2 or coupon type 2 shows a discount
     * rate; anything else shows a money amount.
     */
    private fun setCouponDescLayout(itemView: View, couponItem: CouponItem) {
        itemView.layout_amount.visibility = View.VISIBLE
        itemView.ivLogo.visibility = View.GONE
        itemView.moneyDecimal.visibility = View.VISIBLE

        itemView.tvGoToUse.visibility = View.VISIBLE
        itemView.tvGoToUse.text = itemView.tvGoToUse.context.resources.getString(R.string.goto_use)

        if (couponItem.couponCalculateType == 2 || couponItem.couponType == 2) {
            setMaxDiscountInfo(itemView, couponItem.maxDiscountAmount, couponItem.discount)
        } else {
            setDiscountInfo(itemView, couponItem.couponThreshold, couponItem.amount)
        }

        setCouponIcon(itemView, couponItem.usePort)

    }

    /**
     * Mirrors setDiscountInfo: a cap of null, zero or below hides the cap line. The rate is drawn
     * through setDiscountText.
     */
    private fun setMaxDiscountInfo(itemView: View, maxDiscountAmount: BigDecimal?, discount: BigDecimal?) {
        if (maxDiscountAmount != null && maxDiscountAmount > BigDecimal.ZERO) {
            itemView.maxDiscount.visibility = View.VISIBLE
            itemView.maxDiscount.text = itemView.context.resources.getString(R.string.max_discount, maxDiscountAmount)
        } else {
            itemView.maxDiscount.visibility = View.GONE
        }
        discount?.let {
            setDiscountText(itemView, it.toPlainString())
        }
    }

    /**
     * The size test counts digits without the dot. For example, "12.5" has 3 digits, so it is
     * shown at 28sp as "12" and ".5". "1234.56" has 6 digits, which is more than 5, so it is shown
     * at 22sp with the decimal dropped. "123.45" has exactly 5 digits, so it is shown at 22sp as
     * "123" and ".4". Whenever the decimal is shown, only its first digit appears. A whole number
     * of up to 4 characters is shown at 28sp, and a longer one at 22sp.
     */
    private fun setMoneyText(itemView: View, text: String) {
        itemView.money.typeface = HMUITypefacesTool.getTypeface(context, TypefacesType.DIN_ALTERNATE)

        if (text.contains(".")) {
            val split = text.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Logger.debug("Coupon", "amount.length:" + text.length + "  amount[0].lenght:" + text[0])
            if (text.length - 1 <= 4) {
                itemView.money.textSize = 28f
                itemView.money.text = split[0]
                itemView.moneyDecimal.text = ".${split[1][0]}"
            } else if (text.length - 1 > 5) {
                itemView.money.textSize = 22f
                itemView.money.text = split[0]
                itemView.moneyDecimal.text = ""
            } else {
                itemView.money.textSize = 22f
                itemView.money.text = split[0]
                itemView.moneyDecimal.text = ".${split[1][0]}"
            }

        } else {
            if (text.length <= 4) {
                itemView.money.setTextSize(28f)
            } else {
                itemView.money.setTextSize(22f)
            }
            itemView.money.text = text
            itemView.moneyDecimal.text = ""
        }

        // The unit suffix is raised by 1.5dp.
        itemView.moneySuffix.text = itemView.context.resources.getString(R.string.money_unit)
        itemView.moneySuffix.translationY = DeviceUtil.dp2px(context, -1.5f).toFloat()
    }

    /**
     * Unlike setMoneyText, this keeps the whole fractional part: "8.55" becomes "8" and ".55". It
     * also leaves the text size unchanged.
     */
    private fun setDiscountText(itemView: View, text: String) {
        if (text.contains(".")) {
            val split = text.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            itemView.money.text = split[0]
            itemView.moneyDecimal.text = ".${split[1]}"
        } else {
            itemView.money.text = text
            itemView.moneyDecimal.text = ""
        }

        itemView.moneySuffix.text = itemView.context.resources.getString(R.string.discount_unit_1)
        itemView.moneySuffix.translationY = DeviceUtil.dp2px(context, -1.5f).toFloat()
    }

    /**
     * The range runs from midnight of the start day to midnight after the end day, in the default
     * time zone. For example, start and end on the same day are valid for that whole day only. A
     * null date makes the parse throw NullPointerException, and a malformed date throws
     * ParseException. Both are logged and give false.
     */
    private fun isInValidPeriod(startDate: String?, endDate: String?): Boolean {
        var result = false
        val today = Calendar.getInstance()
        val nowTime = System.currentTimeMillis()
        val simpleDateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        try {
            val start = simpleDateFormatter.parse(startDate)
            today.time = simpleDateFormatter.parse(endDate)
            // the end date itself is still valid
            today.add(Calendar.DATE, 1)
            val end = today.time
            result = nowTime >= start.time && nowTime < end.time
        } catch (e: ParseException) {
            Logger.e(e.message)
        } catch (e: NullPointerException) {
            Logger.e(e.message)
        }
        return result
    }

    /**
     * Returns the constructor context. Click handlers use it to start the web page, and they query
     * AllCouponHelper with it.
     */
    public fun getContext(): Context {
        return context
    }


    /**
     * Every view property is set again on each bind, because rows are recycled and would otherwise
     * keep values from another coupon. For the title, validity start and validity end, the first
     * field is used when it is non-empty, and the fallback field otherwise.
     */
    protected fun bindCouponView(baseViewHolder: BaseViewHolder?, data: CouponItem?) {
        baseViewHolder ?: return
        val itemView = baseViewHolder.itemView ?: return
        itemView.apply {
            tag = data

            setCornerLabel(this, data?.cornerName)

            title.text = if (data?.name.isNullOrEmpty().not()) data?.name else data?.couponName
            val startTime = if (data?.startTime.isNullOrEmpty().not()) {
                data?.startTime
            } else {
                data?.startDate
            }
            val endTime = if (data?.validDate.isNullOrEmpty().not()) {
                data?.validDate
            } else {
                data?.endDate
            }

            when {
                // Free-order coupons are checked first, so they get their own layout even on tab
                // code 2. A null item goes to the second branch, but its apply does nothing, so
                // the layout is left as it was.
                data?.isFreeOrderCoupon == true -> {
                    setFreeOrderLayout(this, data)
                }
                couponTabItem.couponTabCode != 2 && data?.propertyType != 5 -> {
                    data?.apply {
                        setCouponDescLayout(itemView, this)
                    }
                }
                else -> {
                    data?.apply {
                        setAmountLayout(itemView, this)
                    }
                }
            }

            validityDate.setValidityText(data?.expireNotifyWords, startTime, endTime)
            expandableText.setIsNewFlag(AllCouponHelper.isNeedRequestNewParam(this@CouponAdapterV2.getContext()))
            // Passes the row's current expand flag, which the description tap below toggles.
            setDescText(expandableText, baseViewHolder.adapterPosition, data?.desc, startTime, endTime, data?.expand == true)

            // The listeners are replaced on every bind and capture this bind's item, so a recycled
            // row never acts on its previous coupon.
            couponTitleLayout.setOnClickListener {
                onCouponClick("market_wallet_couponlist_coupon", data)
                if (AllCouponHelper.isNeedRequestNewParam(this@CouponAdapterV2.getContext())) {
                    AllCouponHelper.clickCouponTitleByBusiness(data?._indexView, null, data?.businessName, null)
                } else {
                    AllCouponHelper.clickCouponTitleByTab(data?._indexView, couponTabItem.couponTabName)
                }
            }
            tvGoToUse.setOnClickListener {
                onCouponClick("market_wallet_couponlist_usecoupin", data)
                if (AllCouponHelper.isNeedRequestNewParam(this@CouponAdapterV2.getContext())) {
                    AllCouponHelper.clickGoToUseByBusiness(data?._indexView, null, data?.businessName, null)
                } else {
                    AllCouponHelper.clickGoToUseByTab(data?._indexView, couponTabItem.couponTabName)
                }

            }
            couponDescLayout.setOnClickListener {
                data?.apply {
                    expand = !expand
                }
                // Rebinding this row makes setDescText read the flipped expand flag. The position
                // is read at tap time, not at bind time.
                notifyItemChanged(baseViewHolder.adapterPosition)
            }

            // Runs last so that usability has the final say over the button's visibility.
            data?.apply {
                setUsableState(itemView, data.isUsable)
            }

            // Fires on every bind, including the rebind that follows a description tap.
            HiUBT.getInstance().track(ExposeEvent("platform", "APP_platformcoupon", "coupon_SKU",
                "coupon_SKU", 1).apply {
                putBusinessInfo("tab_name", couponTabItem.couponTabName)
                putBusinessInfo("content_rank",baseViewHolder.adapterPosition.toString())
                putBusinessInfo("coupon_batch",data?.guid)
                putBusinessInfo("coupon_name",data?.couponNameSafely)
            })
        }
    }

    /**
     * Reuses the amount block to show a free-order label at 22sp, and hides the decimal, the
     * suffix and the cap line that other layouts may have filled.
     */
    private fun setFreeOrderLayout(itemView: View, couponItem: CouponItem) {
        itemView.layout_amount.visibility = View.VISIBLE
        itemView.ivLogo.visibility = View.GONE
        itemView.maxDiscount.visibility = View.GONE
        itemView.moneyDecimal.visibility = View.GONE
        itemView.moneySuffix.text = ""
        itemView.tvGoToUse.visibility = View.VISIBLE
        itemView.tvGoToUse.text = itemView.tvGoToUse.context.resources.getString(R.string.goto_use)
        itemView.money.text = itemView.context.resources.getString(R.string.discount_free_order)
        itemView.money.setTextSize(22f)

        setCouponIcon(itemView, couponItem.usePort)
    }

    /**
     * Only a null name hides the label. An empty string still shows an empty label.
     */
    private fun setCornerLabel(itemView: View, cornerName: String?) {
        if (cornerName != null) {
            itemView.layoutLabel.visibility = View.VISIBLE
            itemView.tvLabel.text = cornerName
        } else {
            itemView.layoutLabel.visibility = View.GONE
        }
    }

    /**
     * An expiry notice gets the red, padded, 11sp badge style. Otherwise the date range is shown
     * in plain 12sp grey, with dashes turned into dots (yyyy-MM-dd becomes yyyy.MM.dd) and an
     * empty start passed as an empty string. The full text is measured here, and the fit check is
     * posted so that it runs after layout, when the view's width is known. The shorter format is
     * never tried for notices.
     */
    private fun TextView.setValidityText(expireNotifyWords: String?, startTime: String?, endTime: String?) {
        if (!expireNotifyWords.isNullOrEmpty()) {
            val padding = DeviceUtil.dp2px(context, 4f).toInt()
            setTextColor(ContextCompat.getColor(context, R.color.user_color_F72626))
            setPadding(padding, 0, padding, padding / 2)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.hmui_size_11sp).toFloat())
            background = ContextCompat.getDrawable(context, R.drawable.user_coupon_expire_bg)
            text = expireNotifyWords
        } else {
            setTextColor(ContextCompat.getColor(context, R.color.user_color_99242729))
            setPadding(0, 0, 0, 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.hmui_size_12sp).toFloat())
            background = null
            text = if (TextUtils.isEmpty(startTime)) {
                resources.getString(R.string.item_coupon_valid_cycle, "", endTime?.replace("-", "."))
            } else {
                resources.getString(R.string.item_coupon_valid_cycle, startTime?.replace("-", "."), endTime?.replace("-", "."))
            }
            val desiredWidth = Layout.getDesiredWidth(text.toString(), paint)
            post { updateValidCycleText( desiredWidth = desiredWidth, startTime = startTime, endTime = endTime) }
        }
    }

    // switches to the shorter format when the text does not fit the laid-out width
    private fun TextView.updateValidCycleText(desiredWidth: Float,
                                             startTime: String?,
                                             endTime: String?) {
        // A null layout means the view has not been laid out yet, so the full text is kept.
        if (layout != null && desiredWidth > layout.width) {
            text = resources.getString(R.string.item_coupon_valid_cycle1, if (TextUtils.isEmpty(startTime)) {
                ""
            } else {
                startTime?.replace("-", ".")
            }, endTime?.replace("-", "."))
        }
    }


}
