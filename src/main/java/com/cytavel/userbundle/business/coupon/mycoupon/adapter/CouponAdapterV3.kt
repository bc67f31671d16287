/*
 * Binds each grouped coupon result to one row. The row shows a title made of the business name and
 * the group size, then up to three coupon views built into a container, then a "show more" button
 * that appears only when the group holds more than three coupons. Clicking that button reports the
 * business name to AllCouponHelper. It also forwards the name to whatever ToTabCallback was last
 * set through setTabCallback. If no callback is set, only the helper call happens.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.userbundle.business.coupon.mycoupon.helper.AllCouponHelper
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponAllListResultItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponTabItem
import com.cytavel.userbundle.business.coupon.mycoupon.myinterface.ToTabCallback
import com.cytavel.userbundle.business.coupon.mycoupon.view.CouponAllItemView
import kotlin.math.min

class CouponAdapterV3(val context: Context, private val couponTabItem: CouponTabItem):
    BaseQuickAdapter<CouponAllListResultItem, BaseViewHolder>(R.layout.user_item_coupon_v3_level1) {

    /**
     * Serves as both the cap on coupon views built per row and the threshold above which "show
     * more" appears.
     */
    private val maxShowCount = 3
    private var tabCallback: ToTabCallback? = null

    fun setTabCallback(tabCallback: ToTabCallback?) {
        this.tabCallback = tabCallback
    }

    /**
     * Precondition: maxCount must not exceed data.size, because data[index] is read for every
     * index below maxCount; bindCouponItem guarantees this with min().
     */
    private fun addCouponViews(container: LinearLayout?, data: ArrayList<CouponItem>?, maxCount: Int) {
        if (data.isNullOrEmpty()) return

        if (maxCount < 0) return

        if (maxCount > 0) {
            for (index in 0 until maxCount) {
                val couponView = CouponAllItemView(context)
                val couponItem = data[index]

                couponView.setupData(
                    couponItem,
                    couponTabItem,
                    index
                )

                // Only the last view added gets setBottom(0); with 5 coupons and maxCount 3 that
                // is index 2.
                if (index == maxCount-1) {
                    couponView.setBottom(0)
                }

                container?.addView(couponView)
            }
        }
    }

    public override fun convert(holder: BaseViewHolder, item: CouponAllListResultItem?) {
        bindCouponItem(holder, item)
    }

    companion object {
        /**
         * Lives in the companion yet reaches the private tabCallback through the adapter argument;
         * a null businessName goes to the callback as an empty string but to the helper as null.
         */
        private fun handleTabClick(item: CouponAllListResultItem?, adapter: CouponAdapterV3, view: View) {
            AllCouponHelper.onShowMoreClick(item?.businessName)
            adapter.tabCallback?.onClickToTab(item?.businessName ?: "")
        }
    }

    protected fun bindCouponItem(holder: BaseViewHolder?, item: CouponAllListResultItem?) {
        val itemView = holder?.itemView ?: return

        // 设置标题
        val title = itemView.findViewById<TextView>(R.id.allCouponTitleTv)
        // For example "Hotel (5)"; a null size gives "Hotel ()", and a null item gives "null ()"
        // because Kotlin templates print null as "null".
        title.text = "${item?.businessName} (${item?.size?.toString() ?: ""})"

        // 添加优惠券列表
        val couponContainer = itemView.findViewById<LinearLayout>(R.id.couponV3ContentLayout)
        // Recycled holders still carry the previous item's coupon views, so the container is
        // emptied before new ones are added.
        couponContainer.removeAllViews()
        val itemSize = item?.coupons?.size ?: 0
        // Example: 5 coupons gives 3 views and a visible button; 2 coupons gives 2 views and a
        // hidden button.
        val addCount = min(itemSize, maxShowCount)
        addCouponViews(couponContainer, item?.coupons, addCount)

        // 显示查看更多
        val btnShowMore = itemView.findViewById<TextView>(R.id.showMoreTv)

        if (itemSize > maxShowCount) {
            btnShowMore.visibility = View.VISIBLE
            btnShowMore.setOnClickListener {
                handleTabClick(item, this, it)
            }
        } else {
            // Hiding must be explicit because a recycled holder may have been made visible by an
            // earlier bind.
            btnShowMore.visibility = View.GONE
        }
    }

}
