/*
 * Shows a selectable list of coupon rows and tracks which product ids are chosen. The constructor
 * seeds selectedProductIds from beans already flagged isSelect, and each bind fills the row's text
 * and check icon from its bean. A row click flips the bean's flag and updates the id set. It then
 * notifies selectCallback before the CouponChageListener, so the listener sees the set already
 * updated.
 */
package com.cytavel.unpaid.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.unpaid.model.entity.CouponDetailBean

class PayCouponListAdapter(mContext: Context, mDatas: List<CouponDetailBean>?) : BaseQuickAdapter<CouponDetailBean, BaseViewHolder>(R.layout.unpaid_order_item_unpay_coupon, mDatas) {

    private var couponChangeListener: CouponChageListener? = null
    /**
     * Keyed by productId, so beans sharing an id share one entry; the listener receives this same
     * live set, not a copy.
     */
    val selectedProductIds = HashSet<String>()
    var selectCallback: ((isSelect: Boolean, CouponDetailBean) -> Unit)? = null
    /**
     * Scratch value shared by all rows: every bind and every click overwrites it, so it only
     * reflects the last row touched.
     */
    private var selected = false
    /**
     * Kept from the constructor for Glide and WebStarter; the constructor parameter mContext is
     * not a property, so inside methods mContext means the base adapter's inherited field.
     */
    private lateinit var context: Context

    init {
        context = mContext
        initSelectedIds(mDatas)
    }

    private fun initSelectedIds(list: List<CouponDetailBean>?) {
        // Returning on null or empty leaves the set untouched; since this runs only from init, the
        // set is still empty then.
        if (list.isNullOrEmpty()) return
        selectedProductIds.clear()
        list.forEach {
            if (it.isSelect) {
                selectedProductIds.add(it.productId)
            }
        }

    }

    fun setCouponChangeListener(couponChageListener: CouponChageListener) {
        couponChangeListener = couponChageListener
    }

    /**
     * A true selected loads pay_coupon_check and false loads pay_coupon_uncheck, both as local
     * drawables through Glide.
     */
    private fun showCheckIcon(iconIv: ImageView, selected: Boolean) {
        val res = if (selected) R.drawable.pay_coupon_check else R.drawable.pay_coupon_uncheck
        Glide.with(context)
            .load(res)
            .into(iconIv)
    }

    /**
     * 设置优惠券项
     * @param helper
     * @param couponDetailBean
     */
    protected fun bindCoupon(helper: BaseViewHolder, couponDetailBean: CouponDetailBean?) {
        // A null item returns before any view is touched, so a recycled row keeps whatever the
        // previous bind put there.
        if (couponDetailBean == null) {
            return
        }
        val titleTV = helper.getView<TextView>(R.id.tv_coupon_title)
        val nameTv = helper.getView<TextView>(R.id.tv_name)
        val contentTv = helper.getView<TextView>(R.id.tv_content)
        val purchaseYuanTv = helper.getView<TextView>(R.id.tv_purchase_yuan)
        val accountTv = helper.getView<TextView>(R.id.tv_origin_price)
        val iconIv = helper.getView<ImageView>(R.id.img_coupon)
        val lawIv = helper.getView<ImageView>(R.id.img_law)
        val gotoView = helper.getView<View>(R.id.img_goto)
        val rootView = helper.getView<RelativeLayout>(R.id.bg_counpon)
        val aNoticeTv = helper.getView<TextView>(R.id.tv_a_notice)
        purchaseYuanTv.text = couponDetailBean.purchasePrice
        titleTV.text = couponDetailBean.tagName
        nameTv.text = couponDetailBean.name
        contentTv.text = couponDetailBean.content
        accountTv.text = mContext.getString(R.string.order_common_money, couponDetailBean.originPrice)
        // Assigning replaces every existing paint flag, so the original price is always struck
        // through and anti-aliased.
        accountTv.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        aNoticeTv.text = couponDetailBean.useCouponDesc
        selected = couponDetailBean.isSelect
        showCheckIcon(iconIv, selected)
        rootView.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                // The bean's select flag, the icon, the id set and callbacks change here. The next
                // bind of this row reads from the bean.
                selected = !couponDetailBean.isSelect
                couponDetailBean.isSelect = selected
                showCheckIcon(iconIv, selected)
                if (selected) {
                    selectedProductIds.add(couponDetailBean.productId)
                } else {
                    selectedProductIds.remove(couponDetailBean.productId)
                }
                selectCallback?.invoke(selected, couponDetailBean)
                couponChangeListener?.onSelectionChanged(selectedProductIds)
            }
        })
        // The law icon shows only when noticeUrl has text; null and empty both hide it.
        lawIv.visibility = if (couponDetailBean.noticeUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        gotoView.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                // Uses the noticeUrl of the bean captured when this row was bound, not the row's
                // current bean.
                WebStarter.from(context).setUrl(couponDetailBean.noticeUrl).start()
            }
        })

    }


    interface CouponChageListener {
        fun onSelectionChanged(selectedProductIds: HashSet<String>)
    }

    /**
     * BaseQuickAdapter calls this for each row bind, and all of the work is done in bindCoupon.
     */
    override fun convert(helper: BaseViewHolder, item: CouponDetailBean?) {
        bindCoupon(helper, item)
    }
}
