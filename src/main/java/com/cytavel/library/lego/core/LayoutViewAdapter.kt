/*
 * Base class for one section of a card-based list, identified by cardId and adapterId. Their
 * combined uniqueId is both the section's key and the base of its global view types. At
 * construction it picks a card adapter delegate by layout engine: V2 for STAGGER_RV, V1 for
 * anything else, including null. Every notify call and setHasStableIds goes through that delegate.
 * Subclasses supply count, view types, holder creation and binding; the lifecycle and exposure
 * hooks do nothing by default, and isValidExpose returns null.
 */
package com.cytavel.library.lego.core

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.engine.core.ICardAdapter
import com.cytavel.library.lego.engine.v1.CardAdapterDelegateV1
import com.cytavel.library.lego.engine.v2.CardAdapterDelegateV2

abstract class LayoutViewAdapter(
    /**
     * 卡片数据Id
     */
    val cardId: Int,
    val adapterId: Int,
    val layoutModel: LayoutModel,
    layoutEngine: LayoutConfig.LayoutEngine?,
    val cardKey: String
) {
    /**
     * Set in init from the layout engine; the delegate receives this adapter at construction.
     */
    var cardAdapter: ICardAdapter

    var isValid: Boolean = false

    /**
     * 作为key比较，10000 * cardId + 1000 * adapterId
     */
    val uniqueId = computeUniqueId(cardId, adapterId)

    fun getUniqueKey(): Int {
        return uniqueId
    }

    protected fun getBaseIndex(): Int {
        return uniqueId
    }

    init {
        cardAdapter = when (layoutEngine) {
            LayoutConfig.LayoutEngine.STAGGER_RV -> CardAdapterDelegateV2(this)
            else -> CardAdapterDelegateV1(this)
        }
    }

    fun setHasStableIds(hasStableIds: Boolean) {
        cardAdapter.setHasStableIds(hasStableIds)
    }

    open fun onViewRecycled(holder: RecyclerView.ViewHolder) {}
    open fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {}
    open fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {}

    fun notifyDataChanged() {
        cardAdapter.notifyDataSetChanged()
    }

    fun notifyRangeInserted(start: Int, itemCount: Int) {
        cardAdapter.notifyItemRangeInserted(start, itemCount)
    }

    fun notifyRangeChanged(start: Int, itemCount: Int) {
        cardAdapter.notifyItemRangeChanged(start, itemCount)
    }

    fun notifyRangeRemoved(start: Int, itemCount: Int) {
        cardAdapter.notifyItemRangeRemoved(start, itemCount)
    }

    fun notifyItemChanged(position: Int) {
        cardAdapter.notifyItemChanged(position)
    }

    fun notifyItemInserted(position: Int) {
        cardAdapter.notifyItemInserted(position)
    }

    fun notifyItemRemoved(position: Int) {
        cardAdapter.notifyItemRemoved(position)
    }

    open fun onValidExpose(position: Int) {}

    abstract fun getItemCount(): Int

    abstract fun getItemViewType(position: Int): Int

    abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    open fun isValidExpose(
        itemView: View, itemLocInWindow: IntArray, recyclerView: View, rvLocInWindow: IntArray, startOffset: Int, endOffset: Int
    ): Boolean? {
        return null
    }

    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    companion object {
        const val CARD_ID_BASE = 10000
        const val ADAPTER_ID_BASE = 1000

        const val VIEW_TYPE_BASE = 100
        // 99 lies outside the 0..90 range that binder types must keep to, so it cannot clash with
        // a real type.
        const val EMPTY_VIEW_TYPE = VIEW_TYPE_BASE - 1

        const val MIN_VIEW_TYPE = 0
        const val DEFAULT_SPAN_COUNT = 3
        const val MIN_INDEX = 0

        const val MAX_POSITION = 499

        /** First view type of DSL items: past the binder types (0..90, 99), inside the adapter's block. */
        fun getCardIdBase(): Int = MAX_POSITION + 1

        fun getDefaultSize(): Int {
            return 300
        }

        fun getCardIdOf(position: Int): Int {
            // Integer division drops the adapter digit and the offset, e.g. 23005 / 10000 = 2.
            return position / CARD_ID_BASE
        }

        fun computeUniqueId(cardId: Int, adapterId: Int): Int {
            return CARD_ID_BASE * cardId + ADAPTER_ID_BASE * adapterId
        }

        fun getAdapterIdOf(position: Int): Int {
            // Removes the cardId part, then keeps the thousands digit: 23005 % 10000 = 3005, and
            // 3005 / 1000 = 3. The result is correct only while the offset stays below 1000.
            return position % CARD_ID_BASE / ADAPTER_ID_BASE
        }
    }
}
