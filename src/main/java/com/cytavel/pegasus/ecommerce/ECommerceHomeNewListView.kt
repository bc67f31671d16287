/*
 * Shows an e-commerce home feed as a load-more card by handing item count, view types, view holder
 * creation and binding to one ECommerceHomeAdapter, and takes results back as the presenter's
 * View. onCreate builds the presenter from the context, starts a refresh and a search by the sense
 * key derived from pageKey, and gives that key to the adapter. Refresh and load-more then ask the
 * presenter for data through setLoading with a first-page flag. Results come back through
 * showNetList (replace), addMoreList (append), noMoreData and onServerError. onAttachPage installs
 * a header whose "more" controls open the adapter's more page.
 */
package com.cytavel.pegasus.ecommerce

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cytavel.library.lego.LoadMoreCard
import com.cytavel.library.lego.core.AbstractLayoutBinder
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.adapter.ECommerceHomeAdapter
import com.cytavel.pegasus.ecommerce.common.getSenseCode
import com.cytavel.pegasus.ecommerce.common.toSenseKey
import com.cytavel.pegasus.ecommerce.exts.toPxFromInt
import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity
import com.cytavel.pegasus.ecommerce.presenter.ECommerceHomeListPresenter
import com.cytavel.pegasus.ecommerce.presenter.ECommerceHomeListPresenterImpl
import com.cytavel.pegasus.ecommerce.ubt.ECommerceHomeUbt
import com.cytavel.pegasus.ecommerce.utils.getScreenWidth
import com.cytavel.pegasus.ecommerce.utils.EcommerceCache
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.ui.widget.HMUIToast

import java.util.ArrayList

class ECommerceHomeNewListView : LoadMoreCard(), ECommerceHomeListPresenter.View {

    override fun getMultiViewType(position: Int) = mAdapter.getItemType(position)

    /**
     * Only forwards loadFirstPage to presenter.setLoading, so nothing happens when onCreate had no
     * context and left the presenter null.
     */
    private fun getGoodsTraceId(loadFirstPage: Boolean) {
        presenter?.setLoading(loadFirstPage)
    }

    /**
     * Created on first use, so parent and context are read at that moment; every list callback of
     * this card goes through this one adapter.
     */
    private val mAdapter by lazy {
        ECommerceHomeAdapter(parent, context)
    }

    private var presenter: ECommerceHomeListPresenter? = null

    /**
     * Set by the first onRefresh or onLoadMore that runs; on WALLET_V3 it blocks later refreshes,
     * and in onLoadMore it decides whether to ask for the first page.
     */
    private var firstPage = false

    override fun getItemCount(): Int {
        return mAdapter.itemCount
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        mAdapter.onBindListViewHolder(holder, position)
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        // parent!! throws if a holder is requested before the card has a parent.
        return mAdapter.onCreateViewHolder(parent!!, viewType)
    }

    fun getECommerceHomeAdapter(): RecyclerView.Adapter<*> {
        return mAdapter
    }

    /**
     * Ends both the refresh and the load-more state before toasting, and the toast appears only
     * when msg is non-empty and a context exists.
     */
    override fun onServerError(msg: String?) {
        refreshComplete()
        noMoreData()
        if (!TextUtils.isEmpty(msg) && context != null) {
            context?.let{
                HMUIToast.toast(it, msg ?: "")
            }
        }
    }

    /**
     * A null list becomes an empty one, so the adapter is cleared rather than keeping old items.
     */
    override fun showNetList(entityList: MutableList<ECommerceEntity>?) {
        mAdapter.setData(entityList ?: ArrayList())
        show()
    }

    override fun addMoreList(entityList: MutableList<ECommerceEntity>?) {
        mAdapter.appendData(entityList ?: ArrayList())
        loadEnd()
    }

    override fun noMoreData() {
        loadEndWithNoMoreData()
    }

    override fun refreshAll() {
        super.refresh()
        getGoodsTraceId(true)
    }

    /**
     * The presenter must exist before refresh and search run; readyForStagger is 1 only when the
     * layout engine is STAGGER_RV, else 0.
     */
    override fun onCreate() {
        super.onCreate()
        ECommerceHomeUbt.eCommercePageEnter()
        presenter = context?.let {
            ECommerceHomeListPresenterImpl(it, this).apply {
                readyForStagger = if (LayoutConfig.LayoutEngine.STAGGER_RV == layoutConfig?.layoutEngine) 1 else 0
            }
        }
        presenter?.refresh()
        val senseKey = toSenseKey(pageKey)
        presenter?.search(senseKey)
        // getECommerceHomeAdapter returns mAdapter, so the type check passes and the adapter gets
        // the same sense key as the search.
        getECommerceHomeAdapter().let {
            if (it is ECommerceHomeAdapter) {
                it.updateSenseKey(senseKey)
            }
        }
        EcommerceCache.screenWidth = getScreenWidth()
    }


    override fun hideAll() {
        mAdapter.clearData()
        mAdapter.clearHeaders()
        show()
    }

    /**
     * Example: on WALLET_V3 the first refresh sets firstPage and loads page one, and any later
     * refresh only calls markLoadingData(false); on other pages every refresh loads page one.
     */
    override fun onRefresh() {
        if (("WALLET_V3" == pageKey && !firstPage) || "WALLET_V3" != pageKey) {
            firstPage = true
            super.onRefresh()
            markLoadingData(true)
            getGoodsTraceId(true)
        } else {
            markLoadingData(false)
        }
    }


    /**
     * Example: if no refresh ran before, the first load-more sends true and sets firstPage, and
     * each later one sends false.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        getGoodsTraceId(if (!firstPage) {
            firstPage = true
            true
        } else {
            false
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        ECommerceHomeUbt.eCommercePageOut()
    }

    override fun onAttachPage(parent: ViewGroup) {
        super.onAttachPage(parent)
        lazyLoad = true
        setHeader(object : AbstractLayoutBinder() {

            override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
                val rootView =
                    LayoutInflater.from(parent.context).inflate(R.layout.ec_home_head_view, parent, false)
                return ECommerceHomeHeadItemHolder(rootView)
            }

            override fun onBindViewHolder(
                holder: RecyclerView.ViewHolder,
                position: Int,
                viewType: Int
            ) {
                // Runs on every bind of the header, so each rebind during scrolling logs and
                // reports module exposure again.
                Logger.info("电商", "电商瀑布流bind_head的曝光滑动")
                ECommerceHomeUbt.eCommerceHomeExposeAllModule()
                val ivMore = holder.itemView.findViewById<ImageView>(R.id.e_commerce_iv_more)
                // The image and the text open the same more page, using the sense code of this
                // card's pageKey.
                ivMore.setOnClickListener {
                    (getECommerceHomeAdapter() as? ECommerceHomeAdapter)?.openMore(holder.itemView.context, getSenseCode(toSenseKey(pageKey)))
                }
                val tvMore = holder.itemView.findViewById<TextView>(R.id.e_commerce_tv_more)
                tvMore.setOnClickListener {
                    (getECommerceHomeAdapter() as? ECommerceHomeAdapter)?.openMore(holder.itemView.context, getSenseCode(toSenseKey(pageKey)))
                }
            }
        })
    }

    inner class ECommerceHomeHeadItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun layout(): LayoutModel {
        val layout = LayoutModel(LayoutType.STAGGER)
        layout.rightMargin = 2
        layout.paddingTop = EcommerceCache.getItemSpacing()
        layout.bottomMargin = EcommerceCache.getLineSpacing()
        EcommerceCache.padding = 12.toPxFromInt()
        /**
         * Padding ends as 0 on WALLET_V3 and 12 converted to px otherwise; it is stored in the
         * shared EcommerceCache, so readers see the value from the last layout() call.
         */
        EcommerceCache.padding = if (pageKey == "WALLET_V3") 0.toPxFromInt() else 12.toPxFromInt()
        layout.setSpan(EcommerceCache.padding)
        return layout
    }
}
