/*
 * Binds unpaid orders into expandable list rows, each with nested lists for amount details,
 * selectable coupons and discounts, plus a button that opens the order page. convert hands each
 * row to convertOrder, which fills the texts, gives every nested RecyclerView a fresh adapter and
 * sets the expand arrow from expandStates. Clicks on the arrow update expandStates, so a row that
 * is bound again comes back open or closed as the user left it. Coupon events from the nested
 * coupon adapter go up through the CouponStatesListener registered with setCouponStatesListener.
 */
package com.cytavel.unpaid.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.allpay.utils.EmptyUtils
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.isVisible
import com.cytavel.support.kotlin.extensions.runDelayed
import com.cytavel.unpaid.model.entity.CouponDetailBean
import com.cytavel.unpaid.model.entity.UnpaidOrder

class UnPayHomeAdapter(context: Context,
                       data: List<UnpaidOrder>) : BaseQuickAdapter<UnpaidOrder, BaseViewHolder>(R.layout.unpaid_item_detail, data) {

    // States of the expand arrow
    private val expandState = 1
    private val disabledState = 2
    private val hiddenState = 3
    /**
     * Stays null until setCouponStatesListener is called, and coupon events are dropped until
     * then.
     */
    private var couponStatesListener: CouponStatesListener? = null
    // Expanded flag per order guid
    private val expandStates = HashMap<String, Boolean>()
    /**
     * A state value that matches none of the three constants changes nothing. expandState sets the
     * icon_arrow_zhankai drawable and disabledState sets icon_arrow_disable. The click handler
     * picks these to match the new visibility of the content.
     */
    private fun updateExpandIcon(helper: BaseViewHolder, state: Int) {
        if (state == expandState) {
            helper.getView<ImageView>(R.id.btn_expand).visibility = View.VISIBLE
            helper.getView<ImageView>(R.id.btn_expand).setImageResource(R.drawable.icon_arrow_zhankai)
        }
        if (state == disabledState) {
            helper.getView<ImageView>(R.id.btn_expand).visibility = View.VISIBLE
            helper.getView<ImageView>(R.id.btn_expand).setImageResource(R.drawable.icon_arrow_disable)
        }
        if (state == hiddenState) {
            helper.getView<RelativeLayout>(R.id.btn_expand).visibility = View.GONE
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both hide the detail button.
     */
    private fun updateDetailButton(helper: BaseViewHolder, orderUrl: String?) {
        val isGone = TextUtils.isEmpty(orderUrl)
        helper.getView<RelativeLayout>(R.id.btn_detail).visibility = if (isGone) View.GONE else View.VISIBLE
    }

    /**
     * Returns early on an empty adapter list and leaves the row as it is. The arrow icon comes
     * from the visibility just set. For example, with 3 orders and a guid not yet in expandStates,
     * the content is GONE and the icon is icon_arrow_zhankai.
     */
    private fun updateExpandState(helper: BaseViewHolder, data: List<UnpaidOrder>, item: UnpaidOrder) {
        if (EmptyUtils.isEmpty(data)) return
        val layout = helper.getView<LinearLayout>(R.id.layout_recycontent)
        // A single order is always shown expanded
        layout.visibility = if (data.size == 1 || isExpanded(item.guid)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        helper.getView<ImageView>(R.id.btn_expand).setImageResource(if (layout.visibility == View.VISIBLE) {
            R.drawable.icon_arrow_disable
        } else {
            R.drawable.icon_arrow_zhankai
        })
    }

    /**
     * A null guid becomes the "" key, so all orders without a guid share one flag. A key that was
     * never stored reads as false, which means collapsed.
     */
    private fun isExpanded(tag: String?): Boolean {
        return expandStates[tag ?: ""] ?: false
    }

    /**
     * True as soon as any product has isSelect set. Null or empty lists give false.
     */
    private fun hasSelectedCoupon(productList: List<CouponDetailBean>?): Boolean {
        if (productList == null || productList.isEmpty()) return false
        return productList.find {
            it.isSelect
        } != null
    }

    /**
     * Runs on every bind. It creates new nested adapters and layout managers each time, so nested
     * state lives only in the data beans and in expandStates.
     */
    protected fun convertOrder(helper: BaseViewHolder, item: UnpaidOrder) {
        val tvBusinessName = helper.getView<TextView>(R.id.discount_name_tv)
        val tvAmount = helper.getView<TextView>(R.id.discount_num_tv)
        val btn_expand = helper.getView<RelativeLayout>(R.id.layout_expand)
        val iv_expand = helper.getView<ImageView>(R.id.btn_expand)
        val layout_recycontent = helper.getView<LinearLayout>(R.id.layout_recycontent)
        val btn_detail = helper.getView<RelativeLayout>(R.id.btn_detail)
        val view_top_line = helper.getView<View>(R.id.top_divider)
        // Only the row at adapter position 0 hides its top divider.
        view_top_line.visibility = if (helper.adapterPosition == 0) {
            View.GONE
        } else {
            View.VISIBLE
        }
        tvBusinessName.text = item.businessName
        // The amount is placed into the order_common_money format string.
        tvAmount.text = mContext.getString(R.string.order_common_money, item.amount)
        val amounts = item.amountDetail
        if (amounts != null && amounts.isNotEmpty()) {
            val adapter = PayDiscoutAdapter(mContext, amounts)
            helper.getView<RecyclerView>(R.id.detail_recyclerview).apply {
                layoutManager = LinearLayoutManager(mContext)
                this.adapter = adapter
            }
            helper.getView<RecyclerView>(R.id.detail_recyclerview).visibility = View.VISIBLE
        } else {
            helper.getView<RecyclerView>(R.id.detail_recyclerview).visibility = View.GONE
        }
        val products = item.products
        if (products != null && products.isNotEmpty()) {
            val adapter = PayCouponListAdapter(mContext, products)
            helper.getView<RecyclerView>(R.id.coupon_recyclerview).apply {
                layoutManager = LinearLayoutManager(mContext)
                this.adapter = adapter
            }
            // Passes the set of selected coupon ids straight to the outer listener.
            adapter.setCouponChangeListener(object : PayCouponListAdapter.CouponChageListener {
                override fun onSelectionChanged(idSelects: HashSet<String>) {
                    couponStatesListener?.onChangeCoupon(idSelects)
                }
            })
            // Adds the owning order, so the listener knows which order the coupon toggle belongs
            // to.
            adapter.selectCallback = { isCheck, couponDetailBean ->
                couponStatesListener?.onClick(isCheck, item, couponDetailBean)
            }
            helper.getView<RecyclerView>(R.id.coupon_recyclerview).visibility = View.VISIBLE
        } else {
            helper.getView<RecyclerView>(R.id.coupon_recyclerview).visibility = View.GONE
        }

        // Discounts are only shown once a coupon is selected
        val list = item.preferentials
        // hasSelectedCoupon reads the products' flags at bind time, so this list changes only
        // after the row is bound again.
        if (list != null && list.isNotEmpty() && hasSelectedCoupon(item.products)) {
            val adapter = PayDrecreaseListAdapter(mContext, list)
            helper.getView<RecyclerView>(R.id.decrease_recyclerview).apply {
                layoutManager = LinearLayoutManager(mContext)
                this.adapter = adapter
            }
            helper.getView<RecyclerView>(R.id.decrease_recyclerview).visibility = View.VISIBLE
        } else {
            helper.getView<RecyclerView>(R.id.decrease_recyclerview).visibility = View.GONE
        }
        updateDetailButton(helper, item.orderUrl)
        // With neither amount details nor an order URL, the arrow and the content are hidden and
        // no click handler is attached.
        if (item.amountDetail.isNullOrEmpty() && item.orderUrl.isNullOrEmpty()) {
            iv_expand.visibility = View.GONE
            layout_recycontent.visibility = View.GONE
        } else {
            iv_expand.visibility = View.VISIBLE
            updateExpandState(helper, data, item)
            // A new listener and DoubleTapCheck are made on each bind. The toggle checks the
            // content's current visibility, not the stored flag.
            btn_expand.setOnClickListener(object : View.OnClickListener {
                private val doubleTapCheck = DoubleTapCheck()

                override fun onClick(view: View) {
                    // Clicks rejected by DoubleTapCheck are ignored.
                    if (!doubleTapCheck.isValidClick()) return
                    if (layout_recycontent.isVisible()) {
                        // The flag is stored under the guid so that updateExpandState restores it
                        // on the next bind.
                        expandStates[item.guid ?: ""] = false
                        layout_recycontent.visibility = View.GONE
                        updateExpandIcon(helper, expandState)
                    } else {
                        layout_recycontent.visibility = View.VISIBLE
                        expandStates[item.guid ?: ""] = true
                        updateExpandIcon(helper, disabledState)
                        // The detail button is checked again when expanding, using the same rule
                        // as updateDetailButton.
                        if (TextUtils.isEmpty(item.orderUrl)) {
                            btn_detail.visibility = View.GONE
                        } else {
                            btn_detail.visibility = View.VISIBLE
                        }
                    }
                }

            })
        }

        btn_detail.setOnClickListener(object : View.OnClickListener {
            private val doubleTapCheck = DoubleTapCheck()

            override fun onClick(view: View) {
                if (!doubleTapCheck.isValidClick()) return
                // Without a URL the click does nothing, even if the button was visible.
                if (TextUtils.isEmpty(item.orderUrl)) return
                // Opening the page goes through runDelayed instead of happening inside the click
                // callback.
                runDelayed {
                    WebStarter.from(mContext).setUrl(item.orderUrl)
                            .start()
                }
            }

        })
    }

    /**
     * Replaces any earlier listener. Only one receiver is kept.
     */
    fun setCouponStatesListener(couponListener: CouponStatesListener) {
        this.couponStatesListener = couponListener;
    }

    /**
     * onChangeCoupon gets the full set of selected ids. onClick gets a single toggle together with
     * its order and coupon.
     */
    interface CouponStatesListener {
        fun onChangeCoupon(idCoupons: HashSet<String>)
        fun onClick(isCheck: Boolean, order: UnpaidOrder, product: CouponDetailBean)
    }

    override fun convert(helper: BaseViewHolder, item: UnpaidOrder) {
        convertOrder(helper, item)
    }

    /**
     * Holders marked not recyclable are kept out of RecyclerView's pool, so views scrolled away
     * are not reused for another order. The safe call covers a null holder from super.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType).also {
            it?.setIsRecyclable(false)
        }
    }
}
