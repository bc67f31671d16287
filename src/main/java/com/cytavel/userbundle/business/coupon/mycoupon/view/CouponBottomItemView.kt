/*
 * Renders one entry of the coupon page's bottom button list: an icon, a label and a divider,
 * inflated once at construction and filled in by setupData. A tap first reports the item's
 * navigationKey to NewCouponHelper, then either opens actionUrl as a web page or starts the card
 * exchange through a presenter. The view serves as that presenter's callback and view, so exchange
 * errors and messages come back here as toasts.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.coupon.mycoupon.helper.NewCouponHelper
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponBottomButtonItem
import com.cytavel.userbundle.business.exchange.presenter.ExchangeCardPresenter
import com.cytavel.userbundle.business.exchange.presenter.ExchangeCardPresenterImpl

class CouponBottomItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ExchangeCardPresenter.ExchangeCardPresenterCallback,
    ExchangeCardPresenter.View {

    companion object {
        private const val CARD_EXCHANGE = "card_exchange"
    }

    /**
     * Created on the first exchange tap and reused for later taps on this view.
     */
    private var exchangeCardPresenter: ExchangeCardPresenter? = null

    private var data: CouponBottomButtonItem? = null
    private var isLastFlag = false

    init {
        setupView(context)
    }

    override fun onExchangeSuccess() {

    }

    /**
     * Must be called after construction to bind content; calling it again rebinds the views and
     * replaces the click listener.
     */
    fun setupData(data: CouponBottomButtonItem, isLastFlag: Boolean) {
        this.data = data
        this.isLastFlag = isLastFlag
        refreshData()
    }

    private fun refreshData() {
        val imgButton = findViewById<ImageView>(R.id.imgButton)
        val tvButton = findViewById<TextView>(R.id.tvButton)
        val newBottomLine = findViewById<TextView>(R.id.newBottomLine)
        val bottomButtonLayout = findViewById<RelativeLayout>(R.id.bottomButtonLayout)
        Glide.with(context)
            .load(data?.icon)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imgButton)
        tvButton.text = data?.name
        // The last item in the list hides its divider, e.g. with three items only the third has
        // none.
        if (isLastFlag) newBottomLine?.visibility = View.GONE else newBottomLine?.visibility =
            View.VISIBLE
        // The listener reads the data field when tapped, so it acts on the most recently bound
        // item.
        bottomButtonLayout?.setOnClickListener {
            NewCouponHelper.onBottomButtonClicked(data?.navigationKey)
            val targetUrl = data?.actionUrl
            // Only the exact exchange marker opens the card exchange flow; anything else is a web page
            if (!targetUrl.equals(CARD_EXCHANGE, ignoreCase = false)) {
                WebStarter.with(context)
                    .setUrl(targetUrl)
                    .start()
            } else {
                if (exchangeCardPresenter == null) {
                    exchangeCardPresenter =
                        ExchangeCardPresenterImpl(context, this@CouponBottomItemView, this@CouponBottomItemView)
                }
                exchangeCardPresenter?.startExchange()
            }
        }
    }

    private fun setupView(context: Context) {
        // attachToRoot is true, so the layout's children join this FrameLayout and refreshData can
        // find them by id.
        LayoutInflater.from(context).inflate(R.layout.user_item_new_coupon_bottom, this, true)
    }

    override fun showError(error: String?) {
        HMUIToast.toast(context, error)
    }

    override fun showMessage(msg: String?) {
        HMUIToast.toast(context, msg)
    }
}
