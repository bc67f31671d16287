/*
 * A RecyclerView that lists unpaid orders through an UnPayHomeAdapter it creates for itself in a
 * vertical LinearLayoutManager. It forwards the adapter's coupon check and click events to two
 * optional lambda properties that the caller sets. setNewData hands a new list to the adapter and
 * redraws every row.
 */
package com.cytavel.unpaid.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.unpaid.adapter.UnPayHomeAdapter
import com.cytavel.unpaid.model.entity.CouponDetailBean
import com.cytavel.unpaid.model.entity.UnpaidOrder

class UnpaidOrderDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    fun setNewData(data: List<UnpaidOrder>) {
        mAdapter?.setNewData(data)
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Declared before the init block so that init can assign it first; it is set once there for
     * the view's whole life.
     */
    lateinit var mAdapter: UnPayHomeAdapter

    init {
        mAdapter = UnPayHomeAdapter(context, ArrayList())
        adapter = mAdapter

        layoutManager = LinearLayoutManager(context)
        mAdapter?.setCouponStatesListener(object : UnPayHomeAdapter.CouponStatesListener {
            /**
             * 勾选任意一个优惠券 会主动的 调用这个方法 并回调
             */
            override fun onChangeCoupon(idCoupons: HashSet<String>) {
                // The callback is read when the event fires, so a lambda assigned after
                // construction still gets every later selection.
                onProductCheckCallback?.invoke(idCoupons)
            }

            override fun onClick(isCheck: Boolean, order: UnpaidOrder, product: CouponDetailBean) {
                productClickCallback?.invoke(isCheck, order, product)
            }
        })
    }

    /**
     * 勾选优惠券的回调
     */
    var onProductCheckCallback: ((ids: HashSet<String>) -> Unit)? = null
    var productClickCallback: ((isCheck: Boolean, order: UnpaidOrder, product: CouponDetailBean) -> Unit)? =
        null
}
