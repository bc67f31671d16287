/*
 * Newer wallet header view that fills balance and red-packet rows and a borrow row from the
 * inflated layout and forwards taps to a host OnClickListener. Empty balance or red-packet values
 * show a placeholder and drop the right arrow. displayFinance drives the borrow row: it hides the
 * row for null data, otherwise fills the title and the link text, in which a matched number is
 * drawn larger, and rebinds the row's click handler to the given data. The corner badge shares the
 * "lastBorrowBadge" preference with the tap handler, which stores the tag guid so the same tag's
 * badge stays hidden afterwards.
 */
package com.cytavel.userbundle.business.wallet.home.b.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytavel.imageloader.loadImage
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.constant.Config
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.userbundle.business.wallet.home.model.entity.FinanceAssetNewInfo
import com.cytavel.userbundle.business.wallet.home.model.entity.FinanceInfoTag
import com.cytavel.userbundle.utils.RegexUtils
import com.cytavel.userbundle.utils.setCompoundDrawablesRes

import java.util.regex.Pattern

class MoneyViewNew @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * Set by setOnClickListener; until then all taps are dropped by the safe calls.
     */
    private var onClickListener: OnClickListener? = null

    companion object{
        /**
         * Shown instead of an empty balance or red-packet string.
         */
        const val PLACE_HOLDER_TEXT = "--      "
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.user_wallet_view_money_new, this)
        findViewById<LinearLayout>(R.id.balanceLayout).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.onBalanceDetailClick(v)
            }
        })
        findViewById<LinearLayout>(R.id.redPacketLayout).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.onRedPacketClick(v)
            }
        })

    }

    private fun getNumFromString(value: String?): String? {
        if (value.isNullOrEmpty()) return null
        //创建一个匹配规则的类
        val p = Pattern.compile(RegexUtils.numberPattern)
        //创建一个类来比较匹配规则和需要判断的字符串
        val m = p.matcher(value)
        //如果包含数字就进入循环
        var number: String? = null
        // Each find overwrites number, so the result is the last match of
        // RegexUtils.numberPattern, or null when nothing matches.
        while (m.find()) {
            //将数字给number
            number = m.group(0)
        }
        return number
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    fun setBalance(balance: String) {
        val tvBalance = findViewById<TextView>(R.id.balanceView)
        // An empty value shows the placeholder; setRightArrow then also removes the arrow for it.
        tvBalance.text = balance.ifEmpty { PLACE_HOLDER_TEXT }
        setRightArrow(tvBalance, balance)
    }

    fun setRedPacket(redPacket: String) {
        val tvRedPacket = findViewById<TextView>(R.id.redPacketView)
        tvRedPacket.text = redPacket.ifEmpty { PLACE_HOLDER_TEXT }
        setRightArrow(tvRedPacket, redPacket)
    }

    private fun setFinanceInfo(finance: FinanceAssetNewInfo) {
        findViewById<TextView>(R.id.tvBorrowTitle).text = finance.title
        val linkName = finance.linkName
        val linkNum = getNumFromString(linkName)
        if (!linkName.isNullOrEmpty() && !linkNum.isNullOrEmpty()) {
            // indexOf gives the first place the matched text occurs; if the last match is "500"
            // and it first appears at index 3, the span covers 3 to 6.
            val idx = linkName.indexOf(linkNum)
            val spannableString = SpannableString(linkName)
            val span = CustomVerticalCenterSpan(24f)
            // The inclusive start only matters if text is later inserted at the span's front edge,
            // which then joins the span.
            spannableString.setSpan(span, idx, idx + linkNum.length, SPAN_INCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.borrowText).text = spannableString
        } else {
            //num 为空 直接显示文字
            findViewById<TextView>(R.id.borrowText).text = linkName ?: ""
        }
    }

    private fun showFinanceBadge(financeTag: FinanceInfoTag?) {
        val tagId = SPHandle.getInstance(context).getString("lastBorrowBadge", "")
        // The badge shows only when a tag exists, its guid differs from the stored one and it has
        // an image URL; every other case hides it.
        if (financeTag != null
            && !TextUtils.equals(tagId, financeTag.guid)
            && !financeTag.cornerMarkUrl.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.borrowBadgeIv).apply {
                visibility = VISIBLE
                loadImage(
                    financeTag.cornerMarkUrl,
                    ImageStrategy.Builder()
                        .scaleType(Config.SCALE.FIT_CENTER)
                        .build()
                )
            }
        } else {
            findViewById<ImageView>(R.id.borrowBadgeIv).hide()
        }
    }

    private fun setRightArrow(target: TextView, value: String) {
        // Zero means no drawable, so an empty value clears the right arrow.
        target.setCompoundDrawablesRes(0, 0, if (value.isEmpty()) 0 else R.drawable.user_wallet_icon_arrow_right, 0)
    }

    fun displayFinance(finance: FinanceAssetNewInfo?) {
        // The row is hidden for null, and its previous click handler stays bound.
        findViewById<RelativeLayout>(R.id.borrowMoney).visibility = if (finance == null) View.GONE else View.VISIBLE
        if (finance != null) {
            this.setFinanceInfo(finance)
            this.showFinanceBadge(finance.tag)
            // Rebound on each call, so a tap acts on the finance passed most recently.
            findViewById<RelativeLayout>(R.id.borrowMoney).setOnClickListener { v ->
                findViewById<ImageView>(R.id.borrowBadgeIv).hide()
                // The badge is hidden on tap even without a guid, but only a non-null guid is
                // stored to suppress it next time.
                finance.tag?.guid?.let {
                    SPHandle.getInstance(context).putString("lastBorrowBadge", it)
                }
                onClickListener?.onWalletBorrowMoneyClick(v)
            }
        }
    }

    interface OnClickListener {

        /**
         * 查看余额明细
         */
        fun onBalanceDetailClick(view: View)

        /**
         * 查看红包
         */
        fun onRedPacketClick(view: View)

        /**
         * 额度按钮页面点击事件
         */
        fun onWalletBorrowMoneyClick(view: View)

    }

    /**
     * Inner so it can use the outer view's context for the size conversion.
     */
    inner class CustomVerticalCenterSpan(var fontSizeSp : Float = 0f ) : ReplacementSpan() {

        private fun getCustomTextPaint(srcP: Paint): TextPaint {
            val textPaint = TextPaint(srcP)
            textPaint.textSize = DeviceUtil.sp2px(context, fontSizeSp).toFloat()
            return textPaint
        }

        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val charSequence = text?.subSequence(start, end)
            val textPaint = getCustomTextPaint(paint)
            //获取字体度量对象
            val fontMetricsInt = textPaint.fontMetricsInt
            //计算y坐标
            val transition = (y
                    - ((fontMetricsInt.descent + y + y + fontMetricsInt.ascent) / 2
                    - (bottom + top) / 2)).toFloat()
            canvas.drawText(charSequence.toString(), x, transition, textPaint)
        }

        override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            // The width is measured with the enlarged paint and truncated by toInt; fm is left
            // unchanged, so the line height is not raised.
            val charSequence = text?.subSequence(start, end)
            val textPaint = getCustomTextPaint(paint)
            return textPaint.measureText(charSequence.toString()).toInt()
        }
    }
}
