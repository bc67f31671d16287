/*
 * Wallet header view that fills a balance row, a red-packet row and a borrow row from the layout
 * it inflates, and forwards taps to an OnClickListener set by the host. Callers push plain text
 * through setBalance and setRedPacket, and finance data through displayFinance, which toggles the
 * borrow row, fills its text and may show a badge image. The badge works with the
 * "lastBorrowBadge" preference: it is shown only while that stored value differs from the current
 * badge, and tapping the borrow row writes the current badge there so it stays hidden next time.
 */
package com.cytavel.userbundle.business.wallet.home.b.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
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
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.show
import com.cytavel.support.kotlin.extensions.visibleIf
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.userbundle.business.wallet.home.model.entity.FinanceAssertInfo

import kotlin.math.abs

class MoneyView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int = 0) :
    LinearLayout(context, attributeSet, defStyleAttr) {

    /**
     * Nullable until setOnClickListener is called, so taps before that are ignored through the
     * safe calls.
     */
    private var onClickListener: OnClickListener? = null
    /**
     * The badge string last passed to showFinanceBadge, kept so a borrow-row tap can record it as
     * seen; null means no badge was ever given.
     */
    private var mBadge: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.user_wallet_view_money, this)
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
        // Uses a plain listener, unlike the two rows above, and hides and records the badge before
        // notifying the host.
        findViewById<RelativeLayout>(R.id.borrowMoney).setOnClickListener {
            if (mBadge != null) {
                findViewById<ImageView>(R.id.borrowBadgeIv).hide()
                SPHandle.getInstance(context)
                    .putString("lastBorrowBadge", mBadge)
            }
            onClickListener?.onWalletBorrowMoneyClick(it)
        }
    }


    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    fun setBalance(balance: String) {
        findViewById<TextView>(R.id.balanceView).text = balance
    }

    fun setRedPacket(redPacket: String) {
        findViewById<TextView>(R.id.redPacketView).text = redPacket
    }

    fun showFinance(isShow: Boolean) {
        findViewById<RelativeLayout>(R.id.borrowMoney).visibleIf(isShow)
    }

    fun setFinanceInfo(title: String?, subTitle: String?) {
        if (!title.isNullOrEmpty()) {
            // Only a title whose last character is "万" gets the resized span; other non-empty
            // titles are shown unchanged.
            if (title.takeLast(1) == "万") {
                val spannableString = SpannableString(title)
                val span = CustomVerticalCenterSpan(18f)
                // The span runs from the first "万" to the end, so for "5万" it covers index 1 to 2
                // and draws that character at 18sp.
                spannableString.setSpan(span, title.indexOf("万"), spannableString.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.borrowText).text = spannableString
            } else {
                findViewById<TextView>(R.id.borrowText).text = title
            }
        } else {
            findViewById<TextView>(R.id.borrowText).text = ""
        }
        findViewById<TextView>(R.id.tvBorrowTitle).text = subTitle
    }

    fun showFinanceBadge(badge: String) {
        this.mBadge = badge
        //不等于之前的badge才显示badge
        if (!TextUtils.equals(SPHandle.getInstance(context).getString("lastBorrowBadge", ""), badge)) {
            findViewById<ImageView>(R.id.borrowBadgeIv).show()
            findViewById<ImageView>(R.id.borrowBadgeIv).loadImage(
                badge,
                ImageStrategy.Builder().scaleType(Config.SCALE.FIT_CENTER).build()
            )
        }
    }

    fun displayFinance(finance: FinanceAssertInfo?) {
        // A null finance leaves the row and badge as they were.
        finance ?: return
        if (finance.status) {
            this.showFinance(true)
            this.setFinanceInfo(EmptyUtils.nullToEmpty(finance.creditAmount), EmptyUtils.nullToEmpty(finance.viceTitle))
        } else {
            this.showFinance(false)
        }

        // The badge is checked apart from status, so it can be loaded even while the borrow row is
        // hidden.
        if (!finance.iconPath.isNullOrEmpty()) {
            this.showFinanceBadge(finance.iconPath)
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
     * Inner so it can read the outer view's context and look up borrowText when drawing.
     */
    inner class CustomVerticalCenterSpan(var fontSizeSp : Float = 0f ) : ReplacementSpan() {

        /**
         * Works on a copy of the line's paint so the TextView's own paint keeps its size.
         */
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
            val transition =
                findViewById<TextView>(R.id.borrowText).height / 2 + (abs(fontMetricsInt.ascent) - fontMetricsInt.leading) / 2
            canvas.drawText(charSequence.toString(), x, transition.toFloat(), textPaint)
        }

        /**
         * Leaves fm untouched, so line height still follows the TextView's paint while the width
         * is measured at the larger size.
         */
        override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            val charSequence = text?.subSequence(start, end)
            val textPaint = getCustomTextPaint(paint)
            return textPaint.measureText(charSequence.toString()).toInt()
        }
    }
}
