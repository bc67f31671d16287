/*
 * Keeps a registry that maps an integer view type to a lambda that builds a holder, so an adapter
 * can create holders by type and then bind entities to them. Binding passes the shared senseKey
 * only to holders that implement ECommerceBaseItemHolder.
 */
package com.cytavel.pegasus.ecommerce.adapter.items

import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import com.cytavel.pegasus.ecommerce.adapter.items.base.ECommerceBaseItemHolder
import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity

class ECommerceItemHolderFactory {

    /**
     * Keyed by view type, with at most one builder per type; the builder runs again for each
     * holder created.
     */
    private val holderBuilders: MutableMap<Int, () -> RecyclerView.ViewHolder> = mutableMapOf()

    /**
     * Passed unchanged to every bind call, so set it before binding or holders get the initial
     * value.
     */
    var senseKey: String = ""

    fun createViewHolder(type: Int): RecyclerView.ViewHolder? {
        // An unregistered type yields null, so the caller must handle a missing builder.
        return if (holderBuilders.containsKey(type)) {
            holderBuilders[type]?.let {
                return@let it()
            }
        } else {
            null
        }
    }

    fun registerBuilder(type: Int, build: () -> RecyclerView.ViewHolder) {
        // The first registration for a type wins; a later one is logged and dropped, not swapped
        // in.
        if (!holderBuilders.containsKey(type)) {
            holderBuilders[type] = build
        } else {
            Log.e(
                    "ECommercePageTag",
                    "Item注册失败，已经存在 Type=$type 的注册， 请勿重复注册！"
            )
        }
    }

    fun bindHolder(holder: RecyclerView.ViewHolder, data: ECommerceEntity) {
        // A holder that does not implement the interface is left unbound, with no error.
        if (holder is ECommerceBaseItemHolder) {
            holder.bind(data, senseKey)
        }
    }

}
