/*
 * Binds award entries into list rows for a red-packet dialog. Each convert call first resets every
 * row region to a baseline, then styles the row as top or normal, tints the use button from the
 * bound style, and fills the amount or image area according to awardType. It then sets the title
 * and validity text and reports the row as shown. Amount text sizes are scaled from a 375-wide
 * reference to the screen width in pixels. Clicks on the go-to-use frame and on ad rows both go to
 * the one listener given through setOnClickListener, with the index looked up in list.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.ads.ext.dp2px
import com.cytavel.ads.ext.gone
import com.cytavel.ads.ext.invisible
import com.cytavel.ads.ext.visible
import com.cytavel.ads.utils.DpUtils
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.entity.AwardBean
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.model.entity.StyleBean
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.magiccube.utils.BorderHelper
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.support.kotlin.extensions.setVisible
import java.math.BigDecimal

/**
 * list is handed to BaseQuickAdapter as its data and is also searched with indexOf by the click
 * handlers, so both should refer to the same entries.
 */
class NewRedPacketListAdapter(var list: List<AwardBean>, var autoSendPrize: Boolean? = false) : BaseQuickAdapter<AwardBean, BaseViewHolder>(R.layout.ad_item_new_red_packet_award, list) {
    /**
     * Shared by the go-to-use frame and ad-row clicks; while it is null, those clicks do nothing.
     */
    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Optional callback that gets the position and item on every bind, so it fires again when a
     * row is rebound after scrolling.
     */
    var mTopInter: ReportInter? = null
    interface ReportInter {
        fun reportItemShowing(position: Int, data: AwardBean?)
    }

    /**
     * While this is null, setDrawableFromStyle returns at once and the use button keeps its layout
     * background, so bindUseBtn should be called before rows bind.
     */
    private var useBtn: StyleBean? = null

    fun bindUseBtn(style: StyleBean) {
        useBtn = style
    }

    override fun convert(helper: BaseViewHolder, item: AwardBean) {
        // The position is read at bind time; the click handlers instead use list.indexOf(item),
        // which yields the first matching entry.
        val position = helper.adapterPosition
        helper.itemView.let { viewHolder ->
            viewHolder.findViewById<FrameLayout>(R.id.tvGoToUse).setOnClickListener {
                mOnItemClickListener?.onItemClick(this, it, list.indexOf(item))
            }

            // The width is scaled from 59.5 on a 375-wide reference, e.g. on a 1080 px screen 59.5
            // / 375 * 1080 = 171.36, truncated to 171 px.
            val adParams = viewHolder.findViewById<LinearLayout>(R.id.layout_money_container).layoutParams

            //按屏幕宽度调整金额区域宽度
            adParams.width = switchSize(59.5f, viewHolder.context).toInt()
            // Needed so the changed layout params are measured on the next pass.
            viewHolder.requestLayout()

            //设置标题区域圆角
            val llInfo = viewHolder.findViewById<LinearLayout>(R.id.couponTitleLayout)
            BorderHelper(viewHolder.context, llInfo).setRadius(DpUtils.dip2px(6f))

            /**
             * 对数据进行归类
             */
            resetRegion(viewHolder)
            // resetRegion ran just before, so a recycled row that was top styled does not keep its
            // top or yellow backgrounds when shown as normal.
            if (item.isTop) {
                setTopCoupn(viewHolder, item)
            } else {
                setNormalToUse(viewHolder, item)
            }
            // isFill is true here, so the style only fills the button and no stroke is drawn.
            setDrawableFromStyle(
                viewHolder.context,
                useBtn,
                viewHolder.findViewById<TextView>(R.id.useBtn),
                true,
                R.color.ad_color_ff8e40,
                R.color.ad_color_ff4c3b,
                R.color.ad_color_ff4c3b
            )
            // awardType 9 and 2 show a discount, 3 and 1 show worth with the subheading, 5 shows a
            // local ride-card icon, 6 to 8 show worth with its unit, 0 shows a full ad image, and
            // any other value shows iconUrl.
            when (item.awardType) {
                9, 2 -> {
                    setDisCount(viewHolder, item.discount, item.unit, item.subheading)
                }
                3 -> {
                    setCouponWithIntro(viewHolder, item.worth, item.subheading, item.unit)
                }
                1 -> {
                    // Unlike types 3 and 6 to 8, worth is turned into text here without a null
                    // check, and the text then goes to calcFontSize.
                    setAmount(viewHolder, item.worth.toString(), item.subheading, item.unit)
                }
                5 -> {
                    setImageResource(viewHolder, R.drawable.ad_coupon_ridecard)
                }
                6, 7, 8 -> {
                    setAwardWithUnit(viewHolder, item.worth, item.unit)
                }
                0 -> {
                    setAd(viewHolder, item.adUrl, item)
                }
                else -> {
                    setImage(viewHolder, item.iconUrl)
                }
            }
            //填充数据
            viewHolder.findViewById<TextView>(R.id.title).text = item.propertyName   //赋值
            // When effectiveDesc is null the field stays invisible from resetRegion, so it still
            // keeps its space in the layout.
            val validityDate = item.effectiveDesc
            if (validityDate != null) {
                val textView = viewHolder.findViewById<TextView>(R.id.validityDate)
                textView.visible()
                textView.text = validityDate
            }
            //上报商品埋点
            if (null != mTopInter) {
                mTopInter?.reportItemShowing(position, item)
            }
        }
    }

    //每次重置
    private fun resetRegion(viewHolder: View) {
        //所有的类型都要显示main_rl这部分区域
        viewHolder.findViewById<LinearLayout>(R.id.main_rl).visible()
        //隐藏其他元素
        viewHolder.findViewById<ImageView>(R.id.ad_iv).gone()  //广告
        viewHolder.findViewById<LinearLayout>(R.id.layout_amount).gone()  //金额
        viewHolder.findViewById<TextView>(R.id.intro_tv).gone() //子标题
        viewHolder.findViewById<ImageView>(R.id.mark_iv).gone() //主图
        viewHolder.findViewById<TextView>(R.id.validityDate).invisible() //有效时间
        // Recycled rows may carry sizes set earlier, so the suffix and money sizes are restored
        // here, before calcFontSize may resize money again.
        viewHolder.findViewById<TextView>(R.id.moneyAfterfix).textSize = 9F //金额后缀
        viewHolder.findViewById<LinearLayout>(R.id.coupon_info_ll).setBackgroundColor(
            ContextCompat.getColor(
                mContext,
                R.color.color_W
            )
        )
        viewHolder.findViewById<FrameLayout>(R.id.tvGoToUse).background =
            mContext.getDrawable(R.drawable.coupon_whitebg)   //按钮背景色
        viewHolder.findViewById<TextView>(R.id.money).textSize = 25F
        // Ad rows set a click listener on the whole row, so it is cleared here to keep it from
        // firing on a reused row of another type.
        viewHolder.setOnClickListener(null)  //清除以前的点击事件
    }

    /**
     * A null discount becomes an empty string; calcFontSize then fails to parse it and falls back
     * to the default 25-based size.
     */
    private fun setDisCount(viewHolder: View, discount: BigDecimal?, unit: Int, intro: String?) {
        var amountText = ""
        if (discount != null) {
            amountText = discount.toString()
        }
        handleAmount(viewHolder, amountText, unit)
        if (intro == null) {
            return
        }
        viewHolder.findViewById<TextView>(R.id.intro_tv).visible()
        viewHolder.findViewById<TextView>(R.id.intro_tv).text = intro
    }

    /**
     * unit picks the decoration: 1 shows a ¥ prefix, 2 a 折 suffix, 3 a 个 suffix, and any other
     * value shows neither, with both texts cleared so no stale symbol remains.
     */
    private fun handleAmount(viewHolder: View, amount: String, unit: Int) {
        val amountTv = viewHolder.findViewById<LinearLayout>(R.id.layout_amount)
        amountTv.visible()
        val moneyPrefix = viewHolder.findViewById<TextView>(R.id.moneyPrefix)
        val money = viewHolder.findViewById<TextView>(R.id.money)
        val moneyAfterfix = viewHolder.findViewById<TextView>(R.id.moneyAfterfix)
        when (unit) {
            1 -> {
                //元
                moneyPrefix.setVisible(true)
                moneyAfterfix.setVisible(false)
                moneyPrefix.text = "¥"
                moneyAfterfix.text = ""
            }
            2 -> {
                //折
                moneyPrefix.setVisible(false)
                moneyAfterfix.setVisible(true)
                moneyPrefix.text = ""
                moneyAfterfix.text = "折"
            }
            3 -> {
                //个
                moneyPrefix.setVisible(false)
                moneyAfterfix.setVisible(true)
                moneyPrefix.text = ""
                moneyAfterfix.text = "个"
            }
            else -> {
                moneyPrefix.setVisible(false)
                moneyAfterfix.setVisible(false)
                moneyPrefix.text = ""
                moneyAfterfix.text = ""
            }
        }

        Logger.d("devlog", "amount = $amount unit = $unit")

        //动态调整标题尺寸
        calcFontSize(money, amount)
    }

    /**
     * For amounts with a dot, the integer part gets a large span and the dot plus fraction a
     * 14-based span. The large size depends on the value: below 1000 it uses 23, below 10000 it
     * uses 19, else 15, each scaled by switchSize. Example on 1080 px: "12.50" gets 66 px over
     * "12" (23 / 375 * 1080 = 66.24) and 40 px over ".50", indices 2 to 5.
     */
    private fun calcFontSize(dstTxtView: TextView, amount: String, fontSize: Float = 25f) {
        if (amount.contains(".")) {  //包含小数点
            // The trailing empty pieces are dropped, so the string must have digits after the dot
            // for index 1 to exist.
            val clearAllArray = amount.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            //大小
            val switchBigSize = try {
                when {
                    amount.toDouble() < 1000 -> {  //小于1000
                        switchSize(23f, dstTxtView.context)
                    }
                    amount.toDouble() < 10000 -> {
                        switchSize(19f, dstTxtView.context)
                    }
                    else -> {
                        switchSize(15f, dstTxtView.context)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                switchSize(fontSize, dstTxtView.context)
            }.toInt()
            val switchSmallSize = switchSize(14f, dstTxtView.context).toInt()

            val textSpannable = SpannableStringBuilder(amount)
            // With dip set to false both spans are in pixels, matching the pixel output of
            // switchSize.
            val sBigSize = AbsoluteSizeSpan(switchBigSize, false)
            val sSmallSize = AbsoluteSizeSpan(switchSmallSize, false)
            //插入大字符
            textSpannable.setSpan(sBigSize, 0, clearAllArray[0].length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            //插入小字符
            textSpannable.setSpan(
                sSmallSize,
                clearAllArray[0].length,
                clearAllArray[0].length + clearAllArray[1].length + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            dstTxtView.text = textSpannable
        } else {
            // Whole amounts are parsed as Int, so a value beyond Int range throws and takes the
            // fallback size; e.g. "1500" falls in the 19 tier.
            val switchSize = try {
                when {
                    amount.toInt() < 1000 -> {  //小于1000
                        switchSize(23f, dstTxtView.context)
                    }
                    amount.toInt() < 10000 -> {
                        switchSize(19f, dstTxtView.context)
                    }
                    else -> {
                        switchSize(15f, dstTxtView.context)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                switchSize(fontSize, dstTxtView.context)
            }
            dstTxtView.text = amount
            // The unit is set to pixels because switchSize already returns pixels, not sp.
            dstTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, switchSize)
        }
    }

    /**
     * A null link leaves mark_iv gone, as reset left it.
     */
    private fun setImage(viewHolder: View, link: String?) {
        if (link == null) return
        viewHolder.findViewById<ImageView>(R.id.mark_iv).visible()
        val icon = viewHolder.findViewById<ImageView>(R.id.mark_iv)
        ImageLoaderManager.loadImageByKey(link, icon)
    }

    private fun setAmount(viewHolder: View, amount: String, intro: String?, unit: Int) {
        handleAmount(viewHolder, amount, unit)
        if (intro == null) return
        viewHolder.findViewById<TextView>(R.id.intro_tv).visible()
        viewHolder.findViewById<TextView>(R.id.intro_tv).text = intro
    }

    @SuppressLint("SetTextI18n")
    private fun setCouponWithIntro(viewHolder: View, amount: BigDecimal?, intro: String?, unit: Int) {
        // A null amount hides the amount area and skips the subheading entirely.
        if (amount == null) {
            viewHolder.findViewById<LinearLayout>(R.id.layout_amount).setVisible(false)
            return
        }
        val amountText = amount.toString()
        handleAmount(viewHolder, amountText, unit)
        if (intro == null) return
        viewHolder.findViewById<TextView>(R.id.intro_tv).visible()
        viewHolder.findViewById<TextView>(R.id.intro_tv).text = intro
    }


    /**
     * With a null adUrl the normal layout stays and nothing more is set. Otherwise the main region
     * is hidden and the whole row becomes clickable, reporting the row view itself to the
     * listener.
     */
    private fun setAd(viewHolder: View, adUrl: String?, item: AwardBean) {
        if (adUrl == null) return
        viewHolder.findViewById<LinearLayout>(R.id.main_rl).gone()
        viewHolder.findViewById<ImageView>(R.id.ad_iv).visible()
        val adImage = viewHolder.findViewById<ImageView>(R.id.ad_iv)
        ImageLoaderManager.loadImageByKey(adUrl, adImage)
        viewHolder.setOnClickListener {
            mOnItemClickListener?.onItemClick(this, viewHolder, list.indexOf(item))
        }
    }

    /**
     * Only button visibility changes here; its white background comes from resetRegion.
     */
    private fun setNormalToUse(viewHolder: View, item: AwardBean) {
        val visibility = item.isShowGoToUseBtn
        viewHolder.findViewById<FrameLayout>(R.id.tvGoToUse).run {
            if (visibility) {
                visible()
            } else {
                gone()
            }
        }
    }

    /**
     * The info area gets the top background, and the button gets the yellow background only when
     * it is shown.
     */
    private fun setTopCoupn(viewHolder: View, item: AwardBean) {
        //填充为置顶样式
        viewHolder.findViewById<LinearLayout>(R.id.coupon_info_ll).background =
            mContext.getDrawable(R.drawable.ad_shape_coupon_top)
        viewHolder.findViewById<FrameLayout>(R.id.tvGoToUse).run {
            if (item.isShowGoToUseBtn) {
                visible()
                //填充为置顶样式
                viewHolder.findViewById<FrameLayout>(R.id.tvGoToUse).background =
                    mContext.getDrawable(R.drawable.coupon_yellowbg)
            } else {
                gone()
            }
        }
    }


    /**
     * Like setCouponWithIntro but without a subheading; a null amount hides the amount area.
     */
    private fun setAwardWithUnit(viewHolder: View, amount: BigDecimal?, unit: Int) {
        if (amount == null) {
            viewHolder.findViewById<LinearLayout>(R.id.layout_amount).setVisible(false)
            return
        }
        val amountText = amount.toString()
        handleAmount(viewHolder, amountText, unit)
    }

    private fun setLogicCoupon(viewHolder: View, amount: String?, intro: String?) {
        viewHolder.findViewById<LinearLayout>(R.id.layout_amount).visible()
        viewHolder.findViewById<TextView>(R.id.intro_tv).visible()
    }

    /**
     *  显示本地图标资源
     */
    private fun setImageResource(viewHolder: View, id: Int) {
        viewHolder.findViewById<ImageView>(R.id.mark_iv).visible()
        viewHolder.findViewById<ImageView>(R.id.mark_iv).setImageResource(id)
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnClickListener(l: OnItemClickListener) {
        mOnItemClickListener = l
    }


    /**
     * 按样式设置按钮背景颜色
     */
    private fun setDrawableFromStyle(
        mContext: Context,
        styleBean: StyleBean?,
        targetView: View?,
        isFill: Boolean = true,
        defaultStartColor: Int,
        defaultEndColor: Int,
        defaultColor: Int
    ) {
        // The target's background must already be a GradientDrawable; otherwise the cast throws,
        // the error is logged, and the background is left as it was.
        if (styleBean == null || targetView == null) return
        try {
            val gradientDrawable = targetView.background as GradientDrawable
            // Each color field missing for the chosen mode makes the method return through its ?:
            // before anything is applied, so no partial styling happens.
            if (styleBean.isGradient) {
                // The default arguments are color resource ids and are passed to
                // ColorUtils.getColorValue next to the style string.
                val startColor = ColorUtils.getColorValue(
                    mContext,
                    styleBean.backgroundStart ?: return,
                    defaultStartColor
                )
                val endColor =
                    ColorUtils.getColorValue(mContext, styleBean.backgroundEnd ?: return, defaultEndColor)
                // isHorizontal picks left-to-right for the gradient, else top-to-bottom.
                gradientDrawable.orientation = if (styleBean.isHorizontal) {
                    GradientDrawable.Orientation.LEFT_RIGHT
                } else {
                    GradientDrawable.Orientation.TOP_BOTTOM
                }
                gradientDrawable.colors = intArrayOf(startColor, endColor)
            } else {
                gradientDrawable.setColor(
                    ColorUtils.getColorValue(
                        mContext,
                        styleBean.backgroundPure ?: return,
                        defaultColor
                    )
                )
            }
            //边框颜色
            if (!isFill) {
                val color = ContextCompat.getColor(mContext, defaultColor)
                gradientDrawable.setStroke(1.dp2px, color)
            }
            targetView.background = gradientDrawable
        } catch (e: Exception) {
            HiLogger.e(e.message)
        }
    }

    /**
     * Scales a design value from a 375-wide reference to screen pixels, e.g. 23 on a 720 px screen
     * gives 23 / 375 * 720 = 44.16.
     */
    private fun switchSize(value: Float, context: Context): Float {
        val width = 375f
        return value / width * screenWidth(context)
    }

    private fun screenWidth(context: Context): Int {
        // widthPixels follows the current display, so the scaled sizes change with orientation.
        val dm = context.resources.displayMetrics
        return dm.widthPixels
    }
}
