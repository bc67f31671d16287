/*
 * Shows ECBrandActEntity items in ECSpecialItemHolder rows inflated from ec_home_brand_venue, each
 * bound with the sense key derived from pageKey. Counts, view types and binding are given to
 * HeaderBaseAdapter through its list hooks, so header positions stay outside this list.
 */
package com.cytavel.pegasus.ecommerce.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cytavel.adapter.compose.widget.HeaderBaseAdapter
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.common.toSenseKey
import com.cytavel.pegasus.ecommerce.holders.ECSpecialItemHolder
import com.cytavel.pegasus.ecommerce.model.entity.ECBrandActEntity

class ECommerceHomeSpecialAdapter(private val pageKey: String) : HeaderBaseAdapter<RecyclerView.ViewHolder>() {


    private var layoutInflater: LayoutInflater? = null

    private val eBrandActs = ArrayList<ECBrandActEntity>()

    fun getPageTitle() = toSenseKey(pageKey)

    /**
     * Every list item has type 1, so one holder kind serves the whole list.
     */
    override fun getListViewType(position: Int): Int {
        return 1
    }

    /**
     * Neither setData nor appendData notifies the adapter, so the caller must do it for changes to
     * show.
     */
    fun setData(data:List<ECBrandActEntity>){
        eBrandActs.clear()
        eBrandActs.addAll(data)
    }

    fun appendData(data: List<ECBrandActEntity>){
        eBrandActs.addAll(data)
    }

    override fun getListItemCount(): Int {
        return eBrandActs.size
    }

    override fun onBindListViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ECSpecialItemHolder) {
            holder.bindData(eBrandActs[position],getPageTitle())
        }
    }

    /**
     * layoutInflater is never assigned in this class, so each call inflates with the parent's
     * context.
     */
    override fun onCreateListViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater =
            if (layoutInflater == null) LayoutInflater.from(parent.context) else layoutInflater
        return ECSpecialItemHolder(inflater!!.inflate(R.layout.ec_home_brand_venue, parent, false))
    }

}
