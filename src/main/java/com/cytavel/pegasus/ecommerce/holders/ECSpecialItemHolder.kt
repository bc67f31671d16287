/*
 * Binds one brand-activity entity into a list row: logo, name, an optional countdown and a
 * horizontal product list in a nested RecyclerView. bindData is the only entry point. It hides the
 * row for null data and fires a one-time exposure event. It also wires the card, button and footer
 * clicks to open the activity's detail URL through WebStarter. The nested adapter and layout
 * manager are attached on the first bind and reused afterwards, while listeners are reassigned on
 * every bind.
 */
package com.cytavel.pegasus.ecommerce.holders

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.constant.Config
import com.cytavel.imageloader.loadImage
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.adapter.ECProductListAdapter
import com.cytavel.pegasus.ecommerce.model.entity.ECActivityProduct
import com.cytavel.pegasus.ecommerce.model.entity.ECBrandActEntity
import com.cytavel.pegasus.ecommerce.ubt.ECommerceHomeUbt
import com.cytavel.pegasus.ecommerce.utils.ECLinearLayoutManager
import com.cytavel.pegasus.ecommerce.view.ECBrandTimerLayout
import com.cytavel.ui.widget.HMUIButton

/**
 * The nested adapter and layout manager live as long as this holder, so a recycled holder reuses
 * them.
 */
class ECSpecialItemHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Lazy, so it is built once per holder, on the first bind that finds the nested RecyclerView
     * without this adapter type.
     */
    private val adapter by lazy {
        ECProductListAdapter(view.context)
    }

    private val lm by lazy {
        ECLinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Every bind reassigns all listeners, so their closures refer to the latest data and sceneKey
     * rather than a recycled row's previous entity.
     */
    fun bindData(data: ECBrandActEntity?, sceneKey: String) {
        // Null data collapses the row, and the next non-null bind makes it VISIBLE again.
        if (null == data) {
            itemView.visibility = View.GONE
            return
        }
        itemView.visibility = View.VISIBLE
        // The flag lives on the entity, so rebinding the same entity after scrolling reports
        // exposure once; a new entity object reports again.
        if (!data.hasExposed) {
            data.hasExposed = true
            ECommerceHomeUbt.exposeActivityCard(sceneKey, data.activityId)
        }
        //品牌活动入口点击
        itemView.setOnClickListener {
            ECommerceHomeUbt.clickActivityCard(sceneKey, data.activityId)
            WebStarter.from(itemView.context)
                .url(data.brandActDetailUrl)
                .start()
        }

        //品牌活动入口点击
        itemView.findViewById<HMUIButton>(R.id.btnMore).setOnClickListener {
            ECommerceHomeUbt.clickActivityCard(sceneKey, data.activityId)
            WebStarter.from(itemView.context)
                .url(data.brandActDetailUrl)
                .start()

        }

        itemView.findViewById<AppCompatImageView>(R.id.ivBrandLogo)
            .loadImage(
                data.brandLogoUrl,
                ImageStrategy.Builder().scaleType(Config.SCALE.FIT_CENTER).build()
            )

        itemView.findViewById<AppCompatTextView>(R.id.tvBrandName).text = data.brand ?: ""

        // Missing times become 0, which fails the check below and hides the countdown.
        val brandActStartTime = data.activityStartTime ?: 0L
        val brandActEndTime = data.activityEndTime ?: 0L
        // The countdown shows only for a positive start followed by a later end, e.g. start 1000
        // and end 5000; end 1000 or a null start hides both timer and info text.
        if (brandActStartTime > 0 && brandActStartTime > 0 && brandActEndTime > brandActStartTime) {
            itemView.findViewById<ECBrandTimerLayout>(R.id.llTimer).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.tvInfo).visibility = View.VISIBLE
            itemView.findViewById<ECBrandTimerLayout>(R.id.llTimer).run {
                bindData(brandActEndTime)
            }
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.tvInfo).visibility = View.GONE
            itemView.findViewById<ECBrandTimerLayout>(R.id.llTimer).visibility = View.GONE
        }

        val products = data.activityProductList
        // A null list counts as 0 items.
        val itemCount = products?.size ?: 0


        val rv: RecyclerView = itemView.findViewById(R.id.recyclerView)
        // An adapter of this type means an earlier bind already set up the list; otherwise
        // animations are disabled and the lazy manager and adapter are attached.
        val listAdapter: ECProductListAdapter = if (rv.adapter is ECProductListAdapter) {
            rv.adapter as ECProductListAdapter
        } else {
            //如果是第一次加载
            rv.itemAnimator = null
            rv.layoutManager = lm
            rv.adapter = adapter
            adapter
        }

        //品牌活动点击更多
        listAdapter.footerView.setOnClickListener {
            ECommerceHomeUbt.clickActivityGoodsMore(sceneKey, data.activityId)
            WebStarter.from(itemView.context)
                .url(data.brandActDetailUrl)
                .start()
        }

        //商品点击/曝光
        listAdapter.setOnProductListClickListener(object : ECProductListAdapter.OnProductListClickListener {
            override fun onProductClick(product: ECActivityProduct, position: Int) {
                ECommerceHomeUbt.clickActivityGoods(
                    sceneKey, product.productId, data._traceId, data.activityId, product.skuId
                )
            }

            override fun onProductExposed(product: ECActivityProduct, position: Int) {
                // Uses the product's own flag, so each product is reported at most once however
                // often it scrolls into view.
                if (!product.hasExposed) {
                    product.hasExposed = true
                    ECommerceHomeUbt.exposeActivityGoods(
                        sceneKey, product.productId, data._traceId, data.activityId, product.skuId
                    )
                }
            }
        })

        // Eight or more products show the footer; an equal held count (10 and 10) calls
        // appendProducts and scrolls to the start, a different one (6 vs 10) calls setProducts.
        if (itemCount >= 8) {
            listAdapter.showFooter()
            if (listAdapter.getContentItemCount() == itemCount) {
                listAdapter.appendProducts(products)
                // Scroll errors are swallowed so the bind always completes.
                try {
                    rv.layoutManager?.scrollToPosition(0)
                } catch (ignore: Throwable) {

                }
            } else {
                listAdapter.setProducts(products)
            }
        } else {
            listAdapter.hideFooter()
            // Below eight items an empty list or a changed count calls setProducts; an equal count
            // (5 and 5), or a null list with 0 held, calls appendProducts.
            if (products?.size == 0 || listAdapter.getContentItemCount() != itemCount) {
                listAdapter.setProducts(products)
            } else {
                listAdapter.appendProducts(products)
                try {
                    rv.layoutManager?.scrollToPosition(0)
                } catch (ignore: Throwable) {

                }
            }
        }

    }
}
