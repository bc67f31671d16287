/*
 * Binds one coupon into a card view: setupData stores the coupon, its tab and a business position,
 * then refreshData fills the title, value area, validity line and rules text and wires three click
 * targets. refreshData picks one of three value layouts (free-order, copy-code, or business
 * amount/discount). Each layout sets the visibility of every child view it relies on, because all
 * three share the same views. Clicks go through onClick, which copies a code, shows a toast or
 * opens a web page, then sends a tracking event. Tapping the rules area flips the item's expand
 * flag and rebinds the whole card.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseBooleanArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.publicbundle.utils.SystemUtils
import com.cytavel.ui.model.entity.TypefacesType
import com.cytavel.ui.util.HMUITypefacesTool
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.coupon.mycoupon.helper.AllCouponHelper
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponTabItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.getBusinessInfo
import com.cytavel.userbundle.utils.UserUbtUtil

import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CouponAllItemView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private var couponTab: CouponTabItem? = null

    private var item: CouponItem? = null

    // Starts at -1 and may be set to null by setupData; refreshData adds 1 before passing it to
    // the tracking calls, so a position of 0 is reported as 1.
    private var businessIndex: Int? = -1

    // Inflation must happen here, before any setupData call, because every bind step looks up
    // child views with findViewById.
    init {
        setupView(context)
    }

    // Returns true only when the current time falls in [start at midnight, day after end at
    // midnight), so the whole end day still counts. A null argument or a string not in yyyy-MM-dd
    // form gives false; a parse failure is also logged.
    private fun isInDate(startTimeString: String?, endTimeString: String?): Boolean {
        val cal = Calendar.getInstance()
        val nowTime = System.currentTimeMillis()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var startTime: Date
        var endTime: Date
        try {
            startTime = dateFormat.parse(startTimeString ?: return false)
            endTime = dateFormat.parse(endTimeString ?: return false)
            cal.time = endTime//时间赋值
            // Without this extra day the coupon would drop out at the very start of its last valid
            // day.
            cal.add(Calendar.DAY_OF_MONTH, 1)//添加一天
            endTime = cal.time
            if (nowTime in startTime.time until endTime.time) {
                return true
            }
        } catch (e: ParseException) {
            Logger.e(e.message)
        }
        return false
    }

    // Does nothing for a null item. Otherwise it performs exactly one action and then always sends
    // one tracking event carrying the tab name plus any business info from the item.
    private fun onClick(action:String,item:CouponItem?){
        if (null == item){
            return
        }
        var actionTmp = action
        val data = hashMapOf<String, String>("tabname" to (couponTab?.couponTabName ?:""))
        item.getBusinessInfo()?.let {
            data.putAll(it)
        }
        // history tab or third-party coupon: copy the coupon code
        if (couponTab?.couponTabCode == 2 || item.propertyType == 5){
            if (SystemUtils.copyToClipboard(context, item.couponCode)) {
                HMUIToast.toast(context,
                    resources.getString(R.string.item_gift_coupon_copy_success)
                )
            }
            actionTmp = "market_wallet_couponlist_copycode"
        }else{
            // usePort 2 and 3 only show a toast message. Any other value opens targetUrl, and a
            // null URL leads to no navigation.
            when (item.usePort){
                2 -> { HMUIToast.toast(context,resources.getString(R.string.user_str_coupon_ali_msg)) }
                3 -> { HMUIToast.toast(context,resources.getString(R.string.user_str_coupon_wechat_msg)) }
                else -> { item.targetUrl?.let {
                    WebStarter.from(context).url(it).start()
                } }
            }
        }
        UserUbtUtil.trackClick("market", "market_wallet_couponlist", actionTmp, data)
    }

    private fun refreshData() {
        val itemData = item
        // Shows name when it is present and couponName otherwise. The two date values below fall
        // back from startTime to startDate and from validDate to endDate in the same way.
        findViewById<TextView>(R.id.title).text = (if (itemData?.name.isNullOrEmpty()) itemData?.couponName else itemData?.name)

        val tempStartTime = if (itemData?.startTime.isNullOrEmpty()) itemData?.startDate else itemData?.startTime
        val tempValiDate = if (itemData?.validDate.isNullOrEmpty()) itemData?.endDate else itemData?.validDate

        // Order matters: a free-order coupon takes precedence even on the copy-code tab. The
        // copy-code test is the same one onClick uses, so the shown layout and the click action
        // stay consistent.
        when {
            itemData?.isFreeOrderCoupon == true -> setFreeOrderCouponInfo(item)
            couponTab?.couponTabCode == 2 || item?.propertyType == 5 -> {
                item?.let {
                    setThirdCouponInfo(it)
                }
            }
            else -> {
                item?.let {
                    setBusinessCouponInfo(it)
                }
            }
        }

        setStartTimeAndEndTime(findViewById<TextView>(R.id.validityDate)
            ,item?.expireNotifyWords
            ,tempStartTime
            ,tempValiDate
        )
        // The new flag is set on the rules view before setDesc gives it text.
        findViewById<ExpandableTextView>(R.id.expandableText).setIsNewFlag(true)
        setDesc(findViewById<ExpandableTextView>(R.id.expandableText)
            , item?.desc
            , tempStartTime
            , tempValiDate
        )
        // Listeners are re-created on every refresh; they read the item field when clicked, not a
        // value captured at bind time.
        findViewById<FrameLayout>(R.id.couponTitleLayout).setOnClickListener {
            onClick("market_wallet_couponlist_coupon",item)
            //跳转
            AllCouponHelper.trackCouponClick(item?._indexView,businessIndex?.plus(1),couponTab?.couponTabName,item?.businessName)
        }
        findViewById<TextView>(R.id.tvGoToUse).setOnClickListener {
            onClick("market_wallet_couponlist_usecoupin",item)
            //使用
            AllCouponHelper.trackGoToUseClick(item?._indexView,businessIndex?.plus(1),couponTab?.couponTabName,item?.businessName)
        }
        findViewById<FrameLayout>(R.id.couponDescLayout).setOnClickListener {
            // The item's expand flag is flipped and the card redrawn to apply it.
            item?.let {
                it.expand = !it.expand
            }
            // A full rebind, not just the rules view, so every other view is also reset from the
            // same item.
            refreshData()
        }
        item?.let {
            // Runs after the layout branch above, so its tvGoToUse visibility replaces whatever
            // that branch set.
            setState(it.isUsable)
        }
    }

    // Picks font size and decimal display from the string length including the dot. For example,
    // "12.50" (4 other characters) gives 28sp with "12" and ".5"; "1234.5" (5) gives 22sp with
    // "1234" and ".5"; "12345.6" (6) gives 22sp with "12345" and no decimal. Only the first
    // decimal digit is ever shown.
    private fun setAmount(amount: String?) {
        findViewById<TextView>(R.id.money).typeface = HMUITypefacesTool.getTypeface(context,
            TypefacesType.DIN_ALTERNATE)
        if (amount?.contains(".") == true) {
            val split = amount.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }

            Logger.debug("Coupon",
                "amount.length:${amount.length}  amount[0].lenght:${amount[0]}")

            when {
                amount.length - 1 <= 4 -> {
                    findViewById<TextView>(R.id.money).textSize = 28f
                    findViewById<TextView>(R.id.money).text = split[0]
                    findViewById<TextView>(R.id.moneyDecimal).text = "." + split[1][0]
                }
                amount.length - 1 > 5 -> {
                    findViewById<TextView>(R.id.money).textSize = 22f
                    findViewById<TextView>(R.id.money).text = split[0]
                    findViewById<TextView>(R.id.moneyDecimal).text = ""
                }
                else -> {
                    findViewById<TextView>(R.id.money).textSize = 22f
                    findViewById<TextView>(R.id.money).text = split[0]
                    findViewById<TextView>(R.id.moneyDecimal).text = "." + split[1][0]
                }
            }
        } else {
            // The elvis binds tighter than the comparison, so a null amount counts as length 0 and
            // gets the 28sp size.
            if (amount?.length ?: 0 <= 4) {
                findViewById<TextView>(R.id.money).textSize = 28f
            } else {
                findViewById<TextView>(R.id.money).textSize = 22f
            }

            findViewById<TextView>(R.id.money).text = amount
            findViewById<TextView>(R.id.moneyDecimal).text = ""
        }
        findViewById<TextView>(R.id.moneySuffix).text = context.resources.getString(R.string.money_unit)
        // Nudges the currency suffix up by 1.5dp, converted to pixels for the device.
        findViewById<TextView>(R.id.moneySuffix).translationY = DeviceUtil.dpToPx(context, -1.5f).toFloat()
    }

    private fun setAmountCoupon(
        couponThreshold: BigDecimal?,
        amount: BigDecimal?
    ) {
        // compareTo ignores scale, so 0 and 0.00 both hide the threshold line. A null threshold
        // hides it as well.
        if (couponThreshold != null && couponThreshold.compareTo(BigDecimal.ZERO) > 0) {
            findViewById<TextView>(R.id.maxDiscount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.maxDiscount).text =
                context.resources.getString(R.string.achieve_discount, couponThreshold)
        } else {
            findViewById<TextView>(R.id.maxDiscount).visibility = View.GONE
        }
        // A null amount leaves the money views with whatever text they already hold.
        amount?.let {
            setAmount(amount.toPlainString())
        }
    }

    // Restores the amount area, decimal and button that the free-order and copy-code layouts hide
    // or change.
    private fun setBusinessCouponInfo(item: CouponItem) {
        findViewById<RelativeLayout>(R.id.layout_amount).visibility = View.VISIBLE
        findViewById<TextView>(R.id.moneyDecimal).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivLogo).visibility = View.GONE
        findViewById<TextView>(R.id.tvGoToUse).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvGoToUse).text = findViewById<TextView>(R.id.tvGoToUse).context.resources.getString(R.string.goto_use)
        // Either type field equal to 2 selects the discount display; otherwise the amount and
        // threshold display is used.
        if (item.couponCalculateType == 2 || item.couponType == 2) {
            setDiscountCoupon(item.maxDiscountAmount, item.discount)
        } else {
            setAmountCoupon(item.couponThreshold, item.amount)
        }
        setPlatformStatus(item.usePort)
    }

    // The rules text is shown when the coupon is in date, or when its start is on or before today
    // by the second isInDate check with today as the end. The flag stored under key 0 is the
    // negation of item.expand, so it follows the toggle set in refreshData.
    private fun setDesc(expandableText: ExpandableTextView, desc: String?,startTime: String?, endTime: String?) {
        // In force from its start up to today means started: a coupon past its end keeps its
        // rules, and only one that has not started yet shows the notice.
        if (isInDate(startTime, endTime) || isInDate(startTime, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()))) {
            expandableText.setText(desc, SparseBooleanArray().apply { put(0, item?.expand != true) }, 0)
        } else {
            expandableText.setText(expandableText.context.resources.getString(R.string.user_str_not_yet_in_force))
        }

    }

    // Unlike setAmount, this keeps every decimal digit and does not change the text size. For
    // example, a discount of 8.50 shows "8" and ".50".
    private fun setDiscount(discount: String?) {
        if (discount?.contains(".") == true) {
            val split = discount.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
            findViewById<TextView>(R.id.money).text = split[0]
            findViewById<TextView>(R.id.moneyDecimal).text = StringBuilder(".").append(split[1])
        } else {
            findViewById<TextView>(R.id.money).text = discount
            findViewById<TextView>(R.id.moneyDecimal).text = ""
        }
        findViewById<TextView>(R.id.moneySuffix).text = context.resources.getString(R.string.discount_unit_1)
        findViewById<TextView>(R.id.moneySuffix).translationY = DeviceUtil.dpToPx(context,-1.5f).toFloat()
    }

    private fun setDiscountCoupon(
        maxDiscountAmount: BigDecimal?,
        discount: BigDecimal?
    ) {
        // Same visibility rule as the threshold in setAmountCoupon, but here the line shows the
        // maximum discount amount.
        if (maxDiscountAmount != null && maxDiscountAmount.compareTo(BigDecimal.ZERO) > 0) {
            findViewById<TextView>(R.id.maxDiscount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.maxDiscount).text =
                context.resources.getString(R.string.max_discount, maxDiscountAmount)
        } else {
            findViewById<TextView>(R.id.maxDiscount).visibility = View.GONE
        }
        discount?.let {
            setDiscount(discount.toPlainString())
        }
    }

    // Hides the decimal, suffix text and limit line, and puts the free-order label in the money
    // view at 22sp. The title still gets its platform icon.
    private fun setFreeOrderCouponInfo(item: CouponItem?) {
        if (item != null) {
            findViewById<RelativeLayout>(R.id.layout_amount).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivLogo).visibility = View.GONE
            findViewById<TextView>(R.id.maxDiscount).visibility = View.GONE
            findViewById<TextView>(R.id.moneyDecimal).visibility = View.GONE
            findViewById<TextView>(R.id.moneySuffix).text = ""
            findViewById<TextView>(R.id.tvGoToUse).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvGoToUse).text = findViewById<TextView>(R.id.tvGoToUse).context.resources.getString(R.string.goto_use)
            findViewById<TextView>(R.id.money).text = context.resources.getString(R.string.discount_free_order)
            findViewById<TextView>(R.id.money).textSize = 22f
            setPlatformStatus(item.usePort)
        }
    }

    // Bounds must be set by hand because setCompoundDrawables draws with the drawable's existing
    // bounds. Values 1, 2 and 3 choose the app, Alipay and WeChat icons; any other value clears
    // the title icon.
    private fun setPlatformStatus(usePost: Int) {
        val drawable: Drawable? = when (usePost) {
            1 -> {
                ContextCompat.getDrawable(context, R.drawable.icon_coupon_app_port)?.also {
                    val rect = Rect(0, 0, it.minimumWidth, it.minimumHeight)
                    it.bounds = rect
                }
            }
            2 -> {
                ContextCompat.getDrawable(context, R.drawable.icon_coupon_ali_port)?.also {
                    val rect = Rect(0, 0, it.minimumWidth, it.minimumHeight)
                    it.bounds = rect
                }
            }
            3 -> {
                ContextCompat.getDrawable(context, R.drawable.icon_coupon_wechat_port)?.also {
                    val rect = Rect(0, 0, it.minimumWidth, it.minimumHeight)
                    it.bounds = rect
                }
            }
            else -> null
        }
        findViewById<TextView>(R.id.title).setCompoundDrawables(null, null, drawable, null)
    }

    private fun setStartTimeAndEndTime(validityDate: TextView,expireNotifyWords: String?,startTime: String?, endTime: String?) {

        // A non-empty expiry notice replaces the date range and gets highlighted styling. The else
        // branch resets each style property, so a view that showed the notice before does not keep
        // its styling.
        if (!expireNotifyWords.isNullOrEmpty()) {
            val vPadding = DeviceUtil.dpToPx(validityDate.context,4f)
            validityDate.setTextColor(ContextCompat.getColor(validityDate.context,R.color.user_color_F72626))
            validityDate.setPadding(vPadding,0,vPadding,vPadding/2)
            validityDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,validityDate.resources.getDimensionPixelSize(R.dimen.hmui_size_11sp).toFloat())
            validityDate.background = ContextCompat.getDrawable(validityDate.context,R.drawable.user_coupon_expire_bg)
            validityDate.text = expireNotifyWords
        }else{
            validityDate.setTextColor(ContextCompat.getColor(validityDate.context,R.color.user_color_99242729))
            validityDate.setPadding(0,0,0,0)
            validityDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,validityDate.resources.getDimensionPixelSize(R.dimen.hmui_size_12sp).toFloat())
            validityDate.background = null
            // Dashes become dots, so "yyyy-MM-dd" displays as "yyyy.MM.dd". An empty start becomes
            // an empty string instead of being passed through.
            val start = if (TextUtils.isEmpty(startTime)) "" else startTime?.replace("-",".")
            val end = endTime?.replace("-",".")
            validityDate.text = validityDate.context.resources.getString(R.string.item_coupon_valid_cycle,start,end)
            // The full single-line width is measured now, but the view's layout width is known
            // only after layout, so the comparison is posted to run later.
            val width = Layout.getDesiredWidth(validityDate.text.toString(), validityDate.paint)
            validityDate.post{
                if(validityDate.layout == null){
                    return@post
                }
                // If the range does not fit on one line, the alternative valid_cycle1 string is
                // used with the same dates.
                if(width > validityDate.layout.width){
                    val start1 = if (TextUtils.isEmpty(startTime)) "" else startTime?.replace("-",".")
                    val end1 = endTime?.replace("-",".")
                    validityDate.text = validityDate.context.resources.getString(R.string.item_coupon_valid_cycle1,start1,end1)
                }
            }
        }
    }

    // An unusable coupon dims the business area to half opacity and removes the use button from
    // the layout.
    private fun setState(usable: Boolean) {
        if (usable) {
            findViewById<LinearLayout>(R.id.layoutCouponBusiness).alpha = 1.0f
            findViewById<TextView>(R.id.tvGoToUse).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layoutCouponBusiness).alpha = 0.5f
            findViewById<TextView>(R.id.tvGoToUse).visibility = View.GONE
        }
    }

    // Copy-code layout: shows the logo instead of the amount and clears the platform icon from the
    // title. When activityType is -99 the button shows the copy label and the limit line shows the
    // coupon number. Otherwise the button keeps its space but is hidden and blank, and the line
    // shows activityPrompt.
    private fun setThirdCouponInfo(item: CouponItem) {
        findViewById<RelativeLayout>(R.id.layout_amount).visibility = View.GONE
        findViewById<ImageView>(R.id.ivLogo).visibility = View.VISIBLE
        Glide.with(context).load(item.logo).into(findViewById<ImageView>(R.id.ivLogo))
        if (item.activityType == -99) {
            findViewById<TextView>(R.id.tvGoToUse).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvGoToUse).text = findViewById<TextView>(R.id.tvGoToUse).context.resources.getString(R.string.item_gift_coupon_copy)
            findViewById<TextView>(R.id.maxDiscount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.maxDiscount).text = findViewById<TextView>(R.id.maxDiscount).context.resources.getString(R.string.item_gift_coupon_number,
                    item.couponCode)
        } else {
            findViewById<TextView>(R.id.tvGoToUse).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvGoToUse).text = null
            findViewById<TextView>(R.id.maxDiscount).visibility = android.view.View.VISIBLE
            findViewById<TextView>(R.id.maxDiscount).text = item.activityPrompt
        }
        findViewById<TextView>(R.id.title).setCompoundDrawables(null, null, null, null)

    }

    // attachToRoot is true, so the inflated children become children of this view and findViewById
    // on this view reaches them.
    private fun setupView(context: Context) = LayoutInflater.from(context).inflate(R.layout.user_item_coupon_v3_level2, this, true)

    // All three fields must be assigned before refreshData, which reads them.
    fun setupData(couponItem: CouponItem, couponTabItem: CouponTabItem, businessIndex: Int?) {
        this.item = couponItem
        this.couponTab = couponTabItem
        this.businessIndex = businessIndex
        refreshData()
    }
}
