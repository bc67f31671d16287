/*
 * Shows a user's expired coupons as a paged list under two tabs, invalid and used. Tapping a tab
 * restyles both tabs, resets the page to 1 and asks NewCouponListModel for that page. Results come
 * back through a LiveData observer into parseCouponResult, which replaces or appends adapter data
 * and then sets up the next page. init must run initViews before initModel, so the adapter and
 * list exist when the first result or error arrives. The model must also exist before the default
 * tab starts loading. Failures reach the activity through the model's callback rather than through
 * the observer.
 */
package com.cytavel.userbundle.business.coupon.mycoupon

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.hiubt.utils.NetworkUtil
import com.cytavel.majia.R
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.coupon.mycoupon.adapter.NewCouponItemAdapter
import com.cytavel.userbundle.business.coupon.mycoupon.helper.NewCouponHelper
import com.cytavel.userbundle.business.coupon.mycoupon.model.NewCouponListModel
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.NewCouponBean
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.NewCouponListResult
import com.cytavel.userbundle.business.coupon.mycoupon.view.CouponLoadMoreView
import com.cytavel.userbundle.config.WalletGlobalConfig

class ExpiredCouponCardActivity : BaseActivity() {

    private var backIcon: ImageView? = null

    private var invalidCouponBtn: TextView? = null
    private var usedCouponBtn: TextView? = null
    //优惠券列表
    private var couponList: RecyclerView? = null
    /**
     * Load-more starts disabled, and dealLoadMore turns it on only after a first page reports more
     * data.
     */
    private var adapter: BaseQuickAdapter<NewCouponBean, BaseViewHolder>? = null

    //优惠券数据model
    private var couponListModel: NewCouponListModel? = null

    //当前优惠券Type
    private var couponType: Int? = WalletGlobalConfig.COUPON_TYPE_INVALID

    /**
     * One-based page to request next; it is reset to 1 on each tab switch and set by dealLoadMore
     * to the page after the one last received.
     */
    private var pageIndex = 1

    override fun init() {
        super.init()
        initViews()
        initModel()
        //默认展示失效卡券
        selectInvalidCoupom()
    }

    private fun initViews() {
        backIcon = findViewById(R.id.expiredTopBarBackIv)
        couponList = findViewById(R.id.expiredCouponLayout)

        invalidCouponBtn = findViewById(R.id.inValidCouponBtn)
        usedCouponBtn = findViewById(R.id.usedCouponBtn)


        backIcon?.setOnClickListener {
            finish()
        }

        invalidCouponBtn?.setOnClickListener {
            // The loading indicator shown here is hidden later by the observer, by the error
            // callback or by the offline branch of loadCouponList.
            showLoading(resources.getString(R.string.user_str_coupon_loading))
            selectInvalidCoupom()
        }

        usedCouponBtn?.setOnClickListener {
            showLoading(resources.getString(R.string.user_str_coupon_loading))
            NewCouponHelper.onUsedCouponTabClick()
            selectUsedCoupon()
        }

        adapter = NewCouponItemAdapter(this@ExpiredCouponCardActivity)

        adapter?.setEnableLoadMore(false)
        adapter?.setLoadMoreView(CouponLoadMoreView())
        // Fires at the end of the list once load-more is enabled, and requests pageIndex as
        // already advanced by dealLoadMore.
        adapter?.setOnLoadMoreListener({
            loadCouponList()
        }, couponList)
        couponList?.adapter = adapter
    }

    private fun initModel() {
        if (couponListModel == null) {
            couponListModel = ViewModelProviders.of(this).get(NewCouponListModel::class.java)
            // Errors arrive here rather than through the LiveData, so the pending load-more is
            // marked failed and the loading indicator is cleared.
            couponListModel?.callback = (object : NewCouponListModel.RequestCallback {
                override fun requestErrorCallback() {
                    adapter?.loadMoreFail()
                    hideLoading()
                    HMUIToast.toast(this@ExpiredCouponCardActivity, resources.getString(R.string.user_request_error_text))
                }
            })
        }
        observeCouponList()
    }

    private fun observeCouponList() {
        couponListModel?.let {
            val newCouponList = it.getNewCouponList()
            // Skipping when an observer is already attached keeps each result from being parsed
            // twice if initModel runs again.
            if (newCouponList != null && !newCouponList.hasObservers()) {
                try {
                    newCouponList.observe(this, androidx.lifecycle.Observer<NewCouponListResult> {
                        hideLoading()
                        //解析卡券列表
                        parseCouponResult(it)
                    })
                } catch (e: Exception) {
                    // If registration throws, the loading indicator is still cleared so it does
                    // not stay on screen.
                    hideLoading()
                }
            }
        }
    }

    //选择失效卡券
    private fun selectInvalidCoupom() {
        NewCouponHelper.onInvalidCouponTabClick()
        NewCouponHelper.onInvalidCouponTabShow()
        invalidCouponBtn?.run {
            setTextColor(ContextCompat.getColor(this@ExpiredCouponCardActivity, R.color.text_color_242729))
        }
        usedCouponBtn?.run {
            setTextColor(ContextCompat.getColor(this@ExpiredCouponCardActivity, R.color.user_color_879099))

        }
        invalidCouponBtn?.setTypeface(null, Typeface.BOLD)
        usedCouponBtn?.setTypeface(null, Typeface.NORMAL)
        couponType = WalletGlobalConfig.COUPON_TYPE_INVALID
        pageIndex = 1
        loadCouponList()

    }

    //选择已使用卡券
    private fun selectUsedCoupon() {
        NewCouponHelper.onUsedCouponTabShow()
        usedCouponBtn?.run {
            setTextColor(ContextCompat.getColor(this@ExpiredCouponCardActivity, R.color.text_color_242729))
        }
        invalidCouponBtn?.run {
            setTextColor(ContextCompat.getColor(this@ExpiredCouponCardActivity, R.color.user_color_879099))
        }
        usedCouponBtn?.setTypeface(null, Typeface.BOLD)
        invalidCouponBtn?.setTypeface(null, Typeface.NORMAL)
        couponType = WalletGlobalConfig.COUPON_TYPE_USED
        pageIndex = 1
        loadCouponList()
    }

    //加载卡券
    private fun loadCouponList() {
        // When offline no request is sent, so the loading state is ended here instead of by the
        // observer.
        if (NetworkUtil.isNetworkAvailable(this@ExpiredCouponCardActivity)) {
            couponType?.let {
                couponListModel?.loadNewCouponList(it, null, null, null, pageIndex)
            }
        } else {
            hideLoading()
            HMUIToast.toast(this@ExpiredCouponCardActivity, resources.getString(R.string.user_mine_request_error))
        }
    }

    //解析卡券列表
    private fun parseCouponResult(couponResult: NewCouponListResult?) {
        var couponBeanList: MutableList<NewCouponBean>? = null
        if (couponResult?.myUserCouponDTOList != null) {
            couponBeanList = couponResult.myUserCouponDTOList
        }
        // A first page replaces the list and an empty first page hides it; later pages are
        // appended.
        if (couponResult != null && couponResult.curPageIndex == 1) {
            if (couponBeanList != null && !couponBeanList.isEmpty()) {
                couponList?.visibility = View.VISIBLE
                //new data
                adapter?.setNewData(couponBeanList)
            } else {
                couponList?.visibility = View.GONE
            }
        } else {
            if (couponBeanList != null) {
                adapter?.addData(couponBeanList)
            }
        }
        // A null result or lastPage true ends paging, while a null lastPage counts as more data.
        // With no result the fallback index is unused, because hasMore is then false.
        val hasMore = couponResult != null && couponResult.lastPage != true
        dealLoadMore(hasMore, couponResult?.curPageIndex ?: (pageIndex - 1))
    }

    private fun dealLoadMore(hasMore: Boolean, nextIndex: Int) {
        // Example: page 1 arrives with lastPage false, so load-more is enabled and pageIndex
        // becomes 2. If page 2 then arrives with lastPage true, loadMoreEnd is called and
        // pageIndex stays at 2.
        if (hasMore) {
            adapter?.loadMoreComplete()
            if (nextIndex == 1) {
                adapter?.setEnableLoadMore(true)
            }
            pageIndex = nextIndex + 1
        } else {
            adapter?.loadMoreEnd()
        }
    }


    override fun isTintStatusBar(): Boolean = true

    override fun getContentView(): Int = R.layout.activity_expired_coupon_card
}
