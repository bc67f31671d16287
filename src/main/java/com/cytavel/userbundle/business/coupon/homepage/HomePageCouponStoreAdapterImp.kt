/*
 * Plugs into the compose BaseView host by exposing a RecyclerView adapter. setArguments reads the
 * store bean, keeps it only when it has a url, and refreshes the single-row adapter. The row is a
 * centered TextView built in code. A tap tracks a platform click and then opens the url in the web
 * page.
 */
package com.cytavel.userbundle.business.coupon.homepage

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.adapter.compose.BaseView
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponStoreBean

/**
 * The home page's coupon-store entry ("homepage_promotion"): the host passes the store under
 * [KEY_COUPON_STORE]; one row with its button text opens the store page, no store shows nothing.
 */
class HomePageCouponStoreAdapterImp : BaseView() {

    private val adapter = StoreAdapter()

    override fun getAdapter(): RecyclerView.Adapter<*> = adapter

    override fun setArguments(bundle: Bundle?) {
        super.setArguments(bundle)
        // A store without a url is dropped, so a tap never opens an empty link. A null bundle or a
        // value of the wrong type also leaves no row.
        adapter.store = (bundle?.getSerializable(KEY_COUPON_STORE) as? CouponStoreBean)?.takeIf { !it.url.isNullOrEmpty() }
        adapter.notifyDataSetChanged()
    }

    private class StoreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var store: CouponStoreBean? = null

        /**
         * For example, a store with a url gives 1 row. A dropped or missing store gives 0 rows.
         */
        override fun getItemCount(): Int = if (store == null) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { gravity = Gravity.CENTER }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Guards against a bind racing a cleared store.
            val store = store ?: return
            (holder.itemView as TextView).text = store.buttonText
            holder.itemView.setOnClickListener {
                // The click is tracked before navigation, on every tap.
                HiUBT.getInstance().track(ClickButtonEvent("platform", "app_home_new", "app.buycoupon"))
                WebStarter.with(it.context).setUrl(store.url).start()
            }
        }
    }

    companion object {
        const val KEY_COUPON_STORE = "couponStore"
    }
}
