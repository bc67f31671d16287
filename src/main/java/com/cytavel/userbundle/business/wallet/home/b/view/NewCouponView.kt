/*
 * Shows the wallet's coupon section: a count label, a one-row horizontal list of coupons or an
 * empty placeholder, and an optional buy-coupon button. The init block inflates the layout, sets
 * up the list and wires every click to an OnClickListener that the host supplies through
 * setClickListener. Calls made before a listener is set do nothing, because every call goes
 * through a null-safe reference. The host then calls setCouponInfo to fill the section. Pulling
 * the list past its end opens the full coupon list, and the list scrolls back to its first item
 * 100 ms later.
 */
package com.cytavel.userbundle.business.wallet.home.b.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.userbundle.business.coupon.homepage.adapter.WalletAndCouponAdapter
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponStoreBean
import com.cytavel.userbundle.business.wallet.home.model.entity.CouponBean
import com.cytavel.userbundle.widget.NewStickyScrollLayout
import kotlinx.android.synthetic.main.user_wallet_view_coupon_new.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NewCouponView @JvmOverloads constructor (
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val TAG = "NewCouponView"
    private var adapter: WalletAndCouponAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Holds the first coupon from the most recent non-empty list. An empty or null list leaves the
     * previous value in place.
     */
    private var couponBean: CouponBean? = null
    /**
     * Set only when setCouponInfo gets a non-null store bean. A later null hides the button but
     * keeps the old value.
     */
    private var couponStore: CouponStoreBean? = null
    private var onClickListener: OnClickListener? = null

    init {
        // Inflation must come first, because the synthetic properties used below (couponLayout,
        // buyCouponLayout and the rest) look up children of this view.
        LayoutInflater.from(context).inflate(R.layout.user_wallet_view_coupon_new, this)
        adapter = WalletAndCouponAdapter()
        couponLayout.setHasFixedSize(true)
        // Focus is switched off twice: once through the boolean property, and on API 26 and above
        // also through the int focusable mode.
        couponLayout.isFocusable = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            couponLayout.setFocusable(View.NOT_FOCUSABLE)
        }
        couponLayout.scrollToPosition(0)
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        layoutManager = GridLayoutManager(AppCompatActivity(), 1, RecyclerView.HORIZONTAL, false)
        couponLayout.layoutManager = layoutManager
        couponLayout.adapter = adapter
        couponLayout.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adds an 8 dp gap to the right of every item, the last one included.
                outRect.set(0, 0, DeviceUtil.dp2px(couponLayout.context, 8.0f), 0)
            }
        })
        walletCouponCountView.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                onClickListener?.onAllCouponClick(view)
            }
        })
        buyCouponLayout.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                couponStore?.let {
                    onClickListener?.buyCoupon(it)
                }
                // The label flag is written on every tap, even when couponStore is null and no
                // purchase callback fires.
                saveLabelConfig()
            }
        })

        stickyScrollLayout.setOnScrollLoadMoreListener {
            onClickListener?.onAllCouponClick(this)
            //延迟100ms后平滑滚回首项
            CoroutineScope(Dispatchers.Main).launch {
                delay(100)
                couponLayout.smoothScrollToPosition(0)
            }
        }
    }

    private fun getLabelConfig(): Boolean {
        // Reads the same preference file and key that saveLabelConfig writes.
        return SPHandle.getInstance(context, "sp_user_wallet_buy_coupon_label_point").getBoolean("user_wallet_buy_coupon_label_point")
    }

    private fun saveLabelConfig(): SPHandle {
        // Only ever stores true. Nothing in this class resets the flag.
        return SPHandle.getInstance(context, "sp_user_wallet_buy_coupon_label_point").putBoolean("user_wallet_buy_coupon_label_point", true)
    }

    fun setClickListener(onClickListener: OnClickListener) {
        // The listener is also passed to the adapter, so clicks handled inside the items reach the
        // same host.
        this.onClickListener = onClickListener
        if (adapter != null) {
            // 数据传递所用
            adapter?.onCouponClickListener = onClickListener
        }
    }

    /**
     * count controls the label text and the footer, while couponList controls whether the list or
     * the placeholder shows. For example, count=6 with 3 items gives the numbered text, a footer
     * (6 > 4) and a visible list. count=0 with an empty list gives the "all" text, no footer and
     * the placeholder.
     */
    fun setCouponInfo(count: Int, couponList: ArrayList<CouponBean>?, storeBean: CouponStoreBean?) {
        val tv = findViewById<TextView>(R.id.walletCouponCountView)
        val newText = if (count > 0) {
            context.getString(R.string.user_str_coupon_number, count)
        } else {
            context.getString(R.string.user_str_coupon_all)
        }
        tv.text = newText
        adapter?.selectedPosition = count
        if (couponList != null && couponList.isNotEmpty()) {
            if (count > 4) {
                findViewById<NewStickyScrollLayout>(R.id.stickyScrollLayout)?.showFooterTagView(R.layout.wallet_load_more)
            } else {
                findViewById<NewStickyScrollLayout>(R.id.stickyScrollLayout)?.hideFooterTagView()
            }
            adapter?.setNewData(couponList)
            val bean = couponList[0]
            couponLayout.visibility = View.VISIBLE
            couponLayoutNone.visibility = View.GONE
            couponBean = bean
        } else {
            findViewById<NewStickyScrollLayout>(R.id.stickyScrollLayout)?.hideFooterTagView()
            couponLayout.visibility = View.GONE
            couponLayoutNone.visibility = View.VISIBLE
        }
        // The handler is replaced on each call and captures this call's couponList, so position
        // indexes the list passed most recently. A null list makes every tap do nothing.
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = couponList?.get(position)
            bean?.let {
                onClickListener?.goToUse(it, position)
            }
        }
        buyCouponLayout.let {
            // When storeBean is non-null, the button shows its buttonText and the bean is kept for
            // the buy click.
            if (storeBean != null) {
                it.visibility = View.VISIBLE
                buyCouponTitleView.text = storeBean.buttonText
                couponStore = storeBean
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * The host implements this interface. It covers opening all coupons, using one coupon at its
     * list position, and buying from a store entry.
     */
    interface OnClickListener {

        fun onAllCouponClick(view: View)

        fun goToUse(bean: CouponBean, position: Int)

        fun buyCoupon(couponStore: CouponStoreBean)
    }
}
