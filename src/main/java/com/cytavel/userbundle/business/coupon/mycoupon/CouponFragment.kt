/*
 * Shows one tab of a user's coupon list in a paged RecyclerView and reports exposure analytics for
 * coupon items that come into view. Results flow from the CouponListModel's couponList LiveData
 * into showCouponResult, which picks the empty, error or list layout on the first page and appends
 * on later pages. Loads start from onFragmentShow, the load-more listener and the retry button,
 * and all of them request the current page. The page counter, the last result and the adapter are
 * shared by these paths. Exposure passes compare visible positions against loadedPositions so that
 * an item is reported only when it newly appears.
 */
package com.cytavel.userbundle.business.coupon.mycoupon

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.utils.NetworkUtil
import com.cytavel.majia.R
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.userbundle.business.coupon.mycoupon.adapter.CouponAdapterV2
import com.cytavel.userbundle.business.coupon.mycoupon.model.CouponListModel
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponListResult
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponStoreBean
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponTabItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.getBusinessInfo
import com.cytavel.userbundle.business.coupon.mycoupon.view.CouponLoadMoreView
import com.cytavel.userbundle.environment.UserH5Helper
import com.cytavel.userbundle.utils.JSONUtils
import com.cytavel.userbundle.utils.UserUbtUtil
import kotlinx.android.synthetic.main.user_fragment_coupon_list.*
import kotlinx.android.synthetic.main.user_fragment_coupon_list.view.*

class CouponFragment : BaseFragment() {


  private var couponListModel: CouponListModel? = null

  private var couponListResult: CouponListResult? = null

  private var callbackListener: FragmentCallbackListener? = null


  // Default tab, replaced in onCreate by the tab passed in the arguments.
  private var couponTabItem: CouponTabItem = CouponTabItem("全部券", 100)

  // Next page to request; it advances only in showCouponResult, after a page that contains
  // coupons.
  private var page: Int = DEFAULT_PAGE

  // Lazy, so requireContext runs on first use in initListeners, once the fragment is attached and
  // couponTabItem has been read from the arguments.
  private val adapter: CouponAdapterV2 by lazy {
    CouponAdapterV2(requireContext(), couponTabItem, -1)
  }
  // Positions seen in the previous exposure pass.
  private val loadedPositions = ArrayList<Int>()

  companion object {

    private const val TAB_ITEM_KEY = "CouponTabItem"

    private const val VALID_KEY = "valid"

    private const val DEFAULT_PAGE = 1

    // The tab is stored as JSON because the arguments Bundle only takes simple types; onCreate
    // parses it back.
    @JvmStatic
    fun newInstance(item: CouponTabItem, valid: Boolean): CouponFragment {
      return CouponFragment().apply {
        arguments = Bundle().apply {
          putString(TAB_ITEM_KEY, JSONUtils.toJson(item))
          putBoolean(VALID_KEY, valid)
        }
      }
    }
  }

  // Nothing is reported for a null view, a view that is not shown, or one with no on-screen area.
  // The map holds the tab name plus any business info from the item in the view's tag.
  private fun reportExposure(view: View?){
    view?.let {
      if (it.visibility != View.VISIBLE || !it.isShown || !it.getGlobalVisibleRect(Rect())){
        return
      }
      val reportMap = hashMapOf<String, String>(
        "tabname" to (couponTabItem.couponTabName ?: ""))
      it.tag?.let {
        it as CouponItem
        Log.d("Bys", "onChildViewAttachedToWindow:${it}")
        it.getBusinessInfo()?.let { businessInfo -> reportMap.putAll(businessInfo) }
      }
      UserUbtUtil.trackExposure("market",
        "market_wallet_couponlist",
        "market_wallet_couponlist_coupon",
        "market_wallet_couponlist_coupon",
        reportMap)

    }
  }

  // A null result means the load failed; a non-null one is a success, even when it has no coupons.
  private fun showCouponResult(it: CouponListResult?) {
    if (it != null) {
      adapter.loadMoreComplete()
    } else {
      adapter.loadMoreFail()
    }
    this.couponListResult = it
    callbackListener?.onCouponStoreLoaded(it?.couponStore)
    val coupons = it?.coupons
    if (page == DEFAULT_PAGE) {
      if (coupons.isNullOrEmpty()) {
        // Null shows the error layout; a successful but empty first page shows the empty message
        // instead.
        messageEmptyLayout.visibility = if (it == null) View.GONE else View.VISIBLE
        errorLayout.visibility = if (it == null) View.VISIBLE else View.GONE
        couponLayout.visibility = View.GONE
        // The buy button is updated only when a store came back, and it is hidden when its text is
        // null or empty.
        it?.couponStore?.let { couponStore ->
          buyCouponView.visibility = if (couponStore.buttonText.isNullOrEmpty()) View.GONE else View.VISIBLE
          buyCouponView.text = couponStore.buttonText
        }
      } else {
        messageEmptyLayout.visibility = View.GONE
        errorLayout.visibility = View.GONE
        couponLayout.visibility = View.VISIBLE
        adapter.setNewData(coupons)
        this@CouponFragment.view?.couponLayout?.run {
          // The first screen's exposure needs laid-out rows, so it waits for the next layout. The
          // listener removes itself, so it runs once for each first-page result.
          viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
              onVisibleItemsChanged()
              this@CouponFragment.view?.couponLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
          })
        }
      }
    } else {
      // Later pages append; a null or empty list adds nothing.
      coupons?.let { list ->
        adapter.addData(list)
      }
    }
    // A failed or empty page keeps the same number, so retry and load-more ask for it again. For
    // example, if page 2 fails, page stays 2.
    if (!coupons.isNullOrEmpty()) {
      page++
    }
    // loadMoreComplete has already run above, and this then marks the end so that no further loads
    // are triggered.
    if(it?.lastPage == true) adapter.loadMoreEnd()
  }

  private fun initListeners() {
    buyCouponView.setOnClickListener(object : NoDoubleClickListener() {

      override fun onNoDoubleClick(v: View) {
        openCouponStore()
      }
    })

    // Retries the page that has not been loaded yet.
    error_reload_tv.setOnClickListener(object : NoDoubleClickListener() {

      override fun onNoDoubleClick(v: View) {
        couponListModel?.loadCouponList(couponTabItem.couponTabCode, page)
      }
    })

    couponLayout.layoutManager = LinearLayoutManager(context)
    couponLayout.adapter = adapter
    adapter.run {
      setEnableLoadMore(true)
      setLoadMoreView(CouponLoadMoreView())
      setOnLoadMoreListener({
        couponListModel?.loadCouponList(couponTabItem.couponTabCode, page)
      }, couponLayout)
    }
    // Exposure is recomputed only when scrolling stops, not on every scroll frame.
    couponLayout.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE){
          onVisibleItemsChanged()
        }
      }
    })
  }

  // Reports exposure for visible items, skipping those already reported in the previous pass.
  private fun onVisibleItemsChanged() {
    if (view?.couponLayout == null) return
    // The cast relies on the LinearLayoutManager set in initListeners.
    val linearLayoutManager = view?.couponLayout?.layoutManager as LinearLayoutManager
    val first = linearLayoutManager.findFirstVisibleItemPosition()
    val last = linearLayoutManager.findLastVisibleItemPosition()
    val currentLoad = arrayListOf<Int>()
    // Only new positions are reported. For example, if the previous pass saw 3..7 and this one
    // sees 5..9, only 8 and 9 are reported.
    for (index in first..last) {
      if (!loadedPositions.contains(index)) {
        reportExposure(linearLayoutManager.findViewByPosition(index))
      }
      currentLoad.add(index)
    }
    // Only the positions visible in this pass are kept, so the list never grows beyond one
    // screenful.
    loadedPositions.apply {
      clear()
      addAll(currentLoad)
    }
  }

  private fun observeCouponList() {
    // The guard keeps the model from being looked up again; each new view gets its own observer.
    if (couponListModel == null) {
      couponListModel = ViewModelProviders.of(this).get(CouponListModel::class.java)
    }
    couponListModel?.apply {
      couponList?.observe(this@CouponFragment.viewLifecycleOwner, Observer {
        // A result already shown is delivered again to a new view's observer and is skipped.
        if (it == null || it !== couponListResult) showCouponResult(it)
      })
    }
  }

  private fun openCouponStore() {
    // Does nothing until a result with a store has arrived. The store URL gets from=2 and the tab
    // code as businessType appended.
    couponListResult?.couponStore?.let {
      UserUbtUtil.trackEvent("market",
        "market_wallet_couponlist",
        "market_wallet_couponlist_couponmall",
        hashMapOf("tabname" to (couponTabItem.couponTabName ?: "")))
      val url = UserH5Helper.appendUrlParams(it.url, "from", "2", "businessType", couponTabItem.couponTabCode.toString())
      WebStarter.from(this@CouponFragment.context).setUrl(url).start()
    }
  }

  override fun getContentViewId(): Int {
    return R.layout.user_fragment_coupon_list
  }

  override fun initView(rootView: View?, savedInstanceState: Bundle?) {

  }

  // The view exists by now, so the listeners and adapter are set up before the LiveData observer
  // is registered.
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    initListeners()
    observeCouponList()
  }


  fun onEmptyHook() {

  }

  override fun onDetach() {
    super.onDetach()
    // Drops the host reference so it is not kept after detaching.
    callbackListener = null
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The host receives store updates only if it implements FragmentCallbackListener.
    if (context is FragmentCallbackListener) {
      callbackListener = context
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      couponTabItem = JSONUtils.fromJson(it.getString(TAB_ITEM_KEY), CouponTabItem::class.java)
    }
  }

  // The list layout is shown first. A fetch runs only while the adapter is empty; with no network,
  // the error layout is shown instead.
  override fun onFragmentShow() {
    super.onFragmentShow()
    messageEmptyLayout.visibility = View.GONE
    errorLayout.visibility = View.GONE
    couponLayout.visibility = View.VISIBLE
    if (adapter.data.size == 0) {
      if (NetworkUtil.isNetworkConnected(context)) {
        couponListModel?.loadCouponList(couponTabItem.couponTabCode, page)
      } else {
        messageEmptyLayout.visibility = View.GONE
        errorLayout.visibility = View.VISIBLE
        couponLayout.visibility = View.GONE
      }
    } else {
      // For data already loaded, the load-more footer is restored from the last result: it is
      // ended on the last page and otherwise left ready for more.
      val lastPage = couponListResult?.lastPage ?: false
      adapter.run {
        if (lastPage) loadMoreEnd() else loadMoreComplete()
      }
    }
    // Items already on screen are reported again when the tab becomes visible.
    if (couponListResult?.coupons?.size ?: 0 > 0){
      onVisibleItemsChanged()
    }
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    // With the list cleared, every visible item counts as new and is reported on the next pass.
    loadedPositions.clear()
  }


  // Implemented by the host activity, which receives the coupon store from each result, or null
  // when a load fails.
  interface FragmentCallbackListener {

    fun onCouponStoreLoaded(couponStore: CouponStoreBean?)

  }
}
