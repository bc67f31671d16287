/*
 * Binds CouponBean records to cards that all use one item layout in a BaseQuickAdapter list.
 * convert hands each record to bindCoupon, which first sizes the card and its margins by whether
 * the list holds exactly one record. It then picks a presentation from couponType, propertyType
 * and discount: a blank placeholder, a code coupon with a logo and a copy action, a zero-discount
 * card showing walletCouponFreeView, an amount card, a threshold card, or a discount card. Amounts
 * pass through bindDecimalAmount into bindAmountText, which picks the text size from the string
 * length. Use-button taps go to onCouponClickListener, except on code coupons, where they copy the
 * code to the clipboard.
 */
package com.cytavel.userbundle.business.coupon.homepage.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.ui.model.entity.TypefacesType
import com.cytavel.ui.util.HMUITypefacesTool
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.wallet.home.b.view.NewCouponView
import com.cytavel.userbundle.business.wallet.home.model.entity.CouponBean
import com.cytavel.userbundle.utils.UserUtils
import java.math.BigDecimal

class WalletAndCouponAdapter : BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.user_item_home_page_coupon_and_card_new) {

    /**
     * Sizes in dp, converted with UserUtils.dp2px in bindCardLayout. Each Wide value applies when
     * the list has exactly one card, and each Narrow value otherwise. cardWidth is the fixed width
     * of every card when there are several.
     */
    private val cardWidth = 236F
    private val cardMarginEndWide = 8F
    private val cardMarginEndNarrow: Float = 0.0f
    private val dividerMarginWide = 68F
    private val dividerMarginNarrow = 62F
    private val dividerTopMarginWide = 75F
    private val dividerTopMarginNarrow = 69F
    private val textMarginWide = 10F
    private val textMarginNarrow = 6F
    /**
     * Sizes in sp, as the TextView.textSize setter takes them. bindAmountText picks one of the two
     * by the length of the amount string.
     */
    private val textSizeNormal = 20f
    private val textSizeLarge = 26f
    /**
     * Amount strings up to this many characters may get textSizeLarge; longer ones always get
     * textSizeNormal.
     */
    private val maxPlainLength = 4

    /**
     * Receives goToUse with the coupon and its index in mData when the use button is tapped; while
     * this is null, taps do nothing. Cards with propertyType 5 replace this action with a copy.
     */
    var onCouponClickListener: NewCouponView.OnClickListener? = null



    var selectedPosition = 0

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Both branches give mData.size; bindCoupon compares this count to 1 to choose the single-card
     * layout.
     */
    override fun getItemCount(): Int {
        return if (mData.isEmpty()) 0 else mData.size
    }

    /**
     * Each amount branch calls this separately, so the typeface is looked up through
     * HMUITypefacesTool on every bind.
     */
    private fun loadDinTypeface(context: Context): Typeface? =
        HMUITypefacesTool.getTypeface(context, TypefacesType.DIN_ALTERNATE)

    // Short amounts, or four characters including the decimal point, use the large text size
    private fun bindAmountText(context: Context, view: TextView, amount: String) {
        // Worked cases: "50" has length 2 and takes 26; "12345" has length 5 and takes 20; a
        // length-4 string takes 26 only if it contains the user_wallet_money_point string,
        // otherwise 20.
        val size = when {
            amount.length <= maxPlainLength -> {
                if (amount.length == maxPlainLength) {
                    if (amount.contains(context.getString(R.string.user_wallet_money_point))) {
                        textSizeLarge
                    } else {
                        textSizeNormal
                    }
                } else {
                    textSizeLarge
                }
            }
            else -> textSizeNormal
        }

        view.textSize = size
        view.text = amount
    }

    private fun bindDecimalAmount(context: Context, view: TextView, amount: BigDecimal?) {
        // BigDecimal.toString keeps the scale, so 5.00 reaches bindAmountText as "5.00", four
        // characters, rather than "5".
        bindAmountText(context, view, amount.toString())
    }

    /**
     * Runs on every bind, so a reused holder always gets sizes that match the current item count.
     * With one item the card fills the parent width, has an 8dp end margin, and its dividers and
     * texts start at 68, 75 and 10dp. With several, the card is 236dp wide with no end margin, and
     * the starts are 62, 69 and 6dp.
     */
    private fun bindCardLayout(context: Context, isSingle: Boolean, view: View) {
        view.findViewById<ConstraintLayout>(R.id.item_card)?.apply {
            this.layoutParams?.width = if (isSingle) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                UserUtils.dp2px(context, cardWidth)
            }
        }

        // findViewById results go straight into the nullable-receiver extensions, so a missing
        // view, or one without margin params, is skipped rather than failing.
        view.findViewById<ConstraintLayout>(R.id.item_card).applyEndMargin(context, if (isSingle) cardMarginEndWide else cardMarginEndNarrow)
        view.findViewById<ImageView>(R.id.dividerView).applyStartMargin(context, if (isSingle) dividerMarginWide else dividerMarginNarrow)
        view.findViewById<View>(R.id.dividerTopView).applyStartMargin(context, if (isSingle) dividerTopMarginWide else dividerTopMarginNarrow)

        val titleStart = if (isSingle) textMarginWide else textMarginNarrow
        view.findViewById<TextView>(R.id.titleView).applyStartMargin(context, titleStart)
        view.findViewById<TextView>(R.id.validityDateView).applyStartMargin(context, titleStart)
        view.findViewById<TextView>(R.id.useView).applyStartMargin(context, titleStart)
    }

    /**
     * Writes into the view's existing layout params object and does nothing when the view is null
     * or its params are not MarginLayoutParams. applyEndMargin below does the same for marginEnd.
     */
    private fun View?.applyStartMargin(context: Context, dp: Float) {
        (this?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            marginStart = UserUtils.dp2px(context, dp)
        }
    }

    private fun View?.applyEndMargin(context: Context, dp: Float) {
        (this?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            marginEnd = UserUtils.dp2px(context, dp)
        }
    }

    private fun copyToClipboard(code: String) {
        // Uses the adapter's mContext. The clip has a null label, carries the code as plain text
        // and replaces the current primary clip.
        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(null, code)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * BaseQuickAdapter calls this for each bound position; all of the binding work happens in
     * bindCoupon.
     */
    override fun convert(helper: BaseViewHolder, item: CouponBean?) {
        bindCoupon(helper, item)
    }

    protected fun bindCoupon(helper: BaseViewHolder, item: CouponBean?) {
        // A null record leaves the holder as it was, including its previous card layout and texts.
        if (item == null) return
        val view = helper.itemView
        val context = view.context
        // isSingle depends on the size of the whole list, not on this position, so a card's width
        // only changes once it is bound again after the list grows or shrinks.
        bindCardLayout(context, itemCount == 1, view)
        // Type -99 shows an empty card, as a new holder does: a reused holder drops the previous
        // coupon's texts, images and use action.
        if (item.couponType == -99) {
            view.findViewById<TextView>(R.id.useView).setOnClickListener(null)
            for (id in intArrayOf(R.id.titleView, R.id.cornerView, R.id.validityDateView, R.id.useView, R.id.walletCouponMoneyView, R.id.moneyPrefixView)) view.findViewById<TextView>(id).text = ""
            view.findViewById<TextView>(R.id.walletCouponFreeView).visibility = View.GONE
            view.findViewById<ImageView>(R.id.thirdCouponImageView).visibility = View.GONE
        } else {
            // Set for every non-placeholder card; the propertyType 5 branch overrides it, because
            // a view keeps only its last click listener. mData.indexOf runs at tap time and finds
            // the first record equal to this one, giving -1 if the record is no longer in the
            // list.
            view.findViewById<TextView>(R.id.useView).setOnClickListener {
                onCouponClickListener?.goToUse(item, mData.indexOf(item))
            }
            // Title and corner are reset because every branch writes them only when the record's
            // fields are non-empty; without the reset, a reused holder would keep the last
            // coupon's words.
            view.findViewById<TextView>(R.id.titleView).text = ""
            view.findViewById<TextView>(R.id.cornerView).text = ""
            // Reset because the couponType 3 branch can hide this view and no other branch shows
            // it again. The P1 color likewise undoes the expiry color left by an earlier bind,
            // which the propertyType 5 and couponType 3 branches never set themselves.
            view.findViewById<TextView>(R.id.validityDateView).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.validityDateView).setTextColor(ContextCompat.getColor(view.context, R.color.color_P1))
            // Branches are tried in order, so propertyType 5 wins over any couponType. couponType
            // 2 reaches either the zero-discount branch or the positive-discount branch. With a
            // null or negative discount, or a couponType not listed, no branch runs and only the
            // resets above apply.
            when {
                item.propertyType == 5 -> {
                    if (!item.couponName.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.titleView).text = item.couponName
                    }
                    if (!item.couponCode.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.validityDateView).text = "券号：" + item.couponCode
                    }
                    view.findViewById<TextView>(R.id.useView).text = view.context.resources.getString(R.string.item_coupon_code_copy)


                    if (!item.cornerName.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.cornerView).text = item.cornerName
                    }

                    // The transparent placeholder and error drawables mean a missing or failing
                    // logo leaves the image area empty instead of showing an earlier image.
                    Glide.with(mContext).load(item.logo).placeholder(R.color.transparent).error(R.color.transparent).into(view.findViewById<ImageView>(R.id.thirdCouponImageView))
                    view.findViewById<TextView>(R.id.walletCouponMoneyView).visibility = View.GONE

                    view.findViewById<TextView>(R.id.moneyPrefixView).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.thirdCouponImageView).visibility = View.VISIBLE

                    view.findViewById<TextView>(R.id.walletCouponFreeView).visibility = View.GONE

                    // Replaces the goToUse listener set above, so tapping a code coupon copies its
                    // code instead of calling onCouponClickListener.
                    view.findViewById<TextView>(R.id.useView).setOnClickListener {
                        if (item.couponCode.isNullOrEmpty()) return@setOnClickListener
                        HMUIToast.toast(context, "复制成功")
                        // The copy is skipped when couponCode is empty, as the label above is.
                        copyToClipboard(item.couponCode.toString())
                    }
                }
                // BigDecimal.compareTo ignores scale, so a discount of 0, 0.0 or 0.00 all match
                // here, whereas equals would treat them as different.
                item.couponType == 2 && item.discount != null && item.discount!!.compareTo(
                    BigDecimal(0.00)
                ) == 0 -> {
                    if (!item.couponName.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.titleView).text = item.couponName
                    }
                    // When expireNotifyWords is set, it takes the place of the date range and is
                    // shown in color_FF4749; otherwise the range is shown in color_P1.
                    if (!item.expireNotifyWords.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.validityDateView).setTextColor(ContextCompat.getColor(view.context, R.color.color_FF4749))
                        view.findViewById<TextView>(R.id.validityDateView).text = item.expireNotifyWords
                    } else {
                        view.findViewById<TextView>(R.id.validityDateView).setTextColor(ContextCompat.getColor(view.context, R.color.color_P1))
                        // Each hyphen in startDate and endDate becomes a dot before both values
                        // are placed into the item_coupon_valid_cycle format.
                        view.findViewById<TextView>(R.id.validityDateView).text = view.context.resources.getString(R.string.item_coupon_valid_cycle, item.startDate?.replace("-", "."), item.endDate?.replace("-", "."))
                    }

                    view.findViewById<ImageView>(R.id.thirdCouponImageView).visibility = View.GONE

                    view.findViewById<TextView>(R.id.useView).text = "去使用"

                    view.findViewById<TextView>(R.id.walletCouponFreeView).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.walletCouponMoneyView).visibility = View.GONE

                    view.findViewById<TextView>(R.id.moneyPrefixView).visibility = View.GONE


                    if (!item.cornerName.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.cornerView).text = item.cornerName
                    }
                }
                item.couponType == 1 -> {
                    if (!item.couponName.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.titleView).text = item.couponName
                    }

                    view.findViewById<TextView>(R.id.useView).text = "去使用"

                    if (!item.expireNotifyWords.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.validityDateView).setTextColor(ContextCompat.getColor(view.context, R.color.color_FF4749))
                        view.findViewById<TextView>(R.id.validityDateView).text = item.expireNotifyWords
                    } else {
                        view.findViewById<TextView>(R.id.validityDateView).setTextColor(ContextCompat.getColor(view.context, R.color.color_P1))
                        view.findViewById<TextView>(R.id.validityDateView).text = view.context.resources.getString(R.string.item_coupon_valid_cycle, item.startDate?.replace("-", "."), item.endDate?.replace("-", "."))
                    }

                    view.findViewById<TextView>(R.id.walletCouponFreeView).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.thirdCouponImageView).visibility = View.GONE


                    view.findViewById<TextView>(R.id.walletCouponMoneyView).visibility = View.VISIBLE

                    view.findViewById<TextView>(R.id.walletCouponMoneyView).typeface = loadDinTypeface(view.context)
                    // Type 1 shows item.amount with the money_unit prefix; the positive-discount
                    // branch below shows item.discount with discount_unit_1 instead.
                    bindDecimalAmount(view.context, view.findViewById<TextView>(R.id.walletCouponMoneyView), item.amount)

                    view.findViewById<TextView>(R.id.moneyPrefixView).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.moneyPrefixView).text =
                        view.context.resources.getString(R.string.money_unit)


                    if (!item.cornerName.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.cornerView).text = item.cornerName
                    }
                }
                item.couponType == 3 -> {
                    if (!item.couponName.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.titleView).text = item.couponName
                    }

                    view.findViewById<TextView>(R.id.useView).text = "去使用"

                    // The threshold line is shown for a threshold of zero or more, formatted
                    // through achieve_discount: 0 or 100 show it, while -1 or null hide the view.
                    // This branch keeps the P1 color set by the reset above.
                    if (item.couponThreshold != null) {
                        if (item.couponThreshold!!.compareTo(BigDecimal.ZERO) >= 0) {
                            view.findViewById<TextView>(R.id.validityDateView).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.validityDateView).text = view.context.resources.getString(R.string.achieve_discount, item.couponThreshold)
                        } else {
                            view.findViewById<TextView>(R.id.validityDateView).visibility = View.GONE
                        }
                    } else {
                        view.findViewById<TextView>(R.id.validityDateView).visibility = View.GONE
                    }

                    view.findViewById<TextView>(R.id.walletCouponFreeView).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.thirdCouponImageView).visibility = View.GONE


                    view.findViewById<TextView>(R.id.walletCouponMoneyView).visibility = View.VISIBLE

                    view.findViewById<TextView>(R.id.walletCouponMoneyView).typeface = loadDinTypeface(view.context)
                    bindDecimalAmount(view.context, view.findViewById<TextView>(R.id.walletCouponMoneyView), item.amount)

                    view.findViewById<TextView>(R.id.moneyPrefixView).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.moneyPrefixView).text =
                        view.context.resources.getString(R.string.money_unit)


                    if (!item.cornerName.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.cornerView).text = item.cornerName
                    }
                }
                // compareTo gives 1 only for a discount above zero, so 0.5 matches here while -0.5
                // falls through every branch.
                item.couponType == 2 && item.discount != null && item.discount!!.compareTo(
                    BigDecimal(0.00)
                ) == 1 -> {
                    if (!item.couponName.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.titleView).text = item.couponName
                    }
                    if (!item.expireNotifyWords.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.validityDateView).setTextColor(ContextCompat.getColor(view.context, R.color.color_FF4749))
                        view.findViewById<TextView>(R.id.validityDateView).text = item.expireNotifyWords
                    } else {
                        view.findViewById<TextView>(R.id.validityDateView).setTextColor(ContextCompat.getColor(view.context, R.color.color_P1))
                        view.findViewById<TextView>(R.id.validityDateView).text = view.context.resources.getString(R.string.item_coupon_valid_cycle, item.startDate?.replace("-", "."), item.endDate?.replace("-", "."))
                    }

                    view.findViewById<TextView>(R.id.useView).text = "去使用"

                    view.findViewById<TextView>(R.id.walletCouponFreeView).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.thirdCouponImageView).visibility = View.GONE

                    view.findViewById<TextView>(R.id.walletCouponMoneyView).visibility = View.VISIBLE

                    view.findViewById<TextView>(R.id.walletCouponMoneyView).typeface = loadDinTypeface(view.context)
                    // Here discount, not amount, fills the money view, so the length rule in
                    // bindAmountText applies to the discount string.
                    bindDecimalAmount(view.context, view.findViewById<TextView>(R.id.walletCouponMoneyView), item.discount)

                    view.findViewById<TextView>(R.id.moneyPrefixView).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.moneyPrefixView).text =
                        view.context.resources.getString(R.string.discount_unit_1)


                    if (!item.cornerName.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.cornerView).text = item.cornerName
                    }
                }
            }


            // Applied after whichever branch ran, so the use button on every non-placeholder card
            // is drawn in fake bold; the placeholder branch leaves the previous setting in place.
            val paint: TextPaint? = view.findViewById<TextView>(R.id.useView).paint
            paint?.isFakeBoldText = true
        }
    }


}
