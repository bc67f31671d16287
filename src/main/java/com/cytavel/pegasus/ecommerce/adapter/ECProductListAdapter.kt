/*
 * Lists ECActivityProduct items in ECProductHolder rows inflated from ec_layout_brand_shop_item,
 * with an optional "see more" text footer handled by FooterBaseAdapter. setProducts and
 * appendProducts refill the list, and the listener is handed to each holder on bind and told of
 * exposure when a holder attaches. The footer is shown and hidden without notifications, so
 * callers refresh the adapter themselves.
 */
package com.cytavel.pegasus.ecommerce.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.exts.toPxFromInt
import com.cytavel.pegasus.ecommerce.holders.ECProductHolder
import com.cytavel.pegasus.ecommerce.model.entity.ECActivityProduct

class ECProductListAdapter(context: Context) : FooterBaseAdapter<RecyclerView.ViewHolder>() {

    /**
     * Inflater is built once, on the first holder creation, from the constructor context.
     */
    private val layoutInflaterLazy = lazy {
        LayoutInflater.from(context)
    }

    private fun getLayoutInflater(): LayoutInflater {
        return layoutInflaterLazy.value
    }

    /**
     * One footer instance is reused so FooterBaseAdapter can skip repeat adds and remove it by
     * identity; its 30 by 96 size and 8 corner radius go through toPxFromInt.
     */
    val footerView by lazy {
        TextView(context).apply {
            layoutParams = RecyclerView.LayoutParams(30.toPxFromInt(), 96.toPxFromInt())
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#F0F3F5"))
                cornerRadius = 8.toPxFromInt().toFloat()
            }
            text = "查\n看\n更\n多"
            textSize = 12f
        }
    }

    private val products = mutableListOf<ECActivityProduct>()

    interface OnProductListClickListener {
        fun onProductClick(product: ECActivityProduct, position: Int)

        fun onProductExposed(product: ECActivityProduct, position: Int)
    }

    private var onProductListClickListener: OnProductListClickListener? = null

    fun setOnProductListClickListener(onProductListClickListener: OnProductListClickListener?) {
        this.onProductListClickListener = onProductListClickListener
    }

    fun getOnProductListClickListener(): OnProductListClickListener? {
        return onProductListClickListener
    }

    /**
     * A null or empty list leaves the adapter empty, and the whole list is redrawn.
     */
    fun setProducts(products: List<ECActivityProduct>?) {
        this.products.clear()
        if (!products.isNullOrEmpty()) {
            this.products.addAll(products)
        }
        notifyDataSetChanged()
    }

    /**
     * Clears and refills the list as setProducts does, then notifies a change over positions 0
     * until the new list's size, or 0 for null.
     */
    fun appendProducts(products: List<ECActivityProduct>?) {
        this.products.clear()
        if (!products.isNullOrEmpty()) {
            this.products.addAll(products)
        }
        notifyItemRangeChanged(0, products?.size ?: 0)
    }

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = getLayoutInflater()
        val rootView = inflater.inflate(R.layout.ec_layout_brand_shop_item, parent, false)
        return ECProductHolder(rootView)
    }

    override fun getContentItemCount(): Int {
        return products.size
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ECProductHolder) {
            holder.bind(products[position], onProductListClickListener)
        }
    }

    /**
     * Exposure is reported each time a holder attaches; positions outside products, such as the
     * footer after the last product, are skipped, and any exception is printed and dropped.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        try {
            val position = holder.adapterPosition
            if (position in products.indices) {
                onProductListClickListener?.onProductExposed(products[position], position)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun showFooter() {
        addFooterViewQuietly(footerView)
    }

    fun hideFooter() {
        removeFooterViewQuietly(footerView)
    }

}
