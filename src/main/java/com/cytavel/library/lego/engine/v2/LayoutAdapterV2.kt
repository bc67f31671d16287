/*
 * Each absolute position is resolved by a linear scan in findAdapterAtPosition to a card and a
 * local index, then forwarded to that card. View types are traced back to a card by the cardId and
 * adapterId decoded from them. Cards report changes through their CardAdapterDelegateV2, and the
 * notifyAdapter* methods add the card's offset before calling RecyclerView's notify methods inside
 * safeNotify. setAdapters, addAdapters and removeAdapters change the card list; the first two also
 * point each card's delegate back at this adapter.
 */
package com.cytavel.library.lego.engine.v2

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.core.LayoutAdapter
import com.cytavel.library.lego.core.LayoutViewAdapter
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.library.lego.utils.LegoTrackHelper
import com.cytavel.library.lego.utils.isDebugEnabled
import com.cytavel.library.lego.utils.logWithTag

/**
 * Concatenates the items of many LayoutViewAdapters into one RecyclerView list. A card's items
 * start after the sum of getItemCount() of all cards before it in adapters.
 */
class LayoutAdapterV2(
    val adapters: MutableList<LayoutViewAdapter>,
    val config: LayoutConfig
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    LayoutAdapter {

    /**
     * In debug builds the exception is rethrown. Otherwise it is reported and the whole list is
     * refreshed in place of the failed fine-grained notification.
     */
    private fun safeNotify(function: () -> Unit) {
        try {
            function.invoke()
        } catch (e: Exception) {
            if (isDebugEnabled()) throw e
            LegoTrackHelper.reportException("protectNotify", "", e)
            notifyDataSetChanged()
        }
    }

    /**
     * Sums the item counts of the cards before the one that matches by cardId and adapterId. With
     * counts [3, 5, 2], the third card starts at 8. If no card matches, the result is 0.
     */
    private fun getAdapterOffset(adapter: LayoutViewAdapter): Int {
        var position = 0
        var offset = 0
        for (layoutAdapter in adapters) {
            if (layoutAdapter.cardId == adapter.cardId && layoutAdapter.adapterId == adapter.adapterId) {
                position = offset
                break
            }
            offset += layoutAdapter.getItemCount()
        }
        return position
    }

    override fun findOffsetPosition(absolutePosition: Int): Int {
        return findAdapterAtPosition(absolutePosition)?.first ?: -1
    }

    /**
     * Accumulates counts until the total passes position. With counts [3, 5, 2] and position 4: 3
     * is not greater than 4, then 8 is, so the second card is chosen with local index 4 - 8 + 5 =
     * 1. Cards with 0 items never match. A position of 10 or more returns null.
     */
    fun findAdapterAtPosition(position: Int): Pair<Int, LayoutViewAdapter>? {
        var layoutAdapter: LayoutViewAdapter? = null
        var count = 0
        var offsetPosition = 0
        for (layoutViewAdapter in adapters) {
            count += layoutViewAdapter.getItemCount()
            if (count > position) {
                layoutAdapter = layoutViewAdapter
                offsetPosition = position - count + layoutViewAdapter.getItemCount()
                break
            }
        }
        if (layoutAdapter == null) {
            return null
        }
        return offsetPosition to layoutAdapter
    }

    /**
     * The view type is expected to carry the card and adapter ids that the LayoutViewAdapter
     * helpers decode.
     */
    private fun findAdapterByViewType(viewType: Int): LayoutViewAdapter? {
        var layoutAdapter: LayoutViewAdapter? = null
        for (adapter in adapters) {
            val cardId = LayoutViewAdapter.getCardIdOf(viewType)
            val adapterId = LayoutViewAdapter.getAdapterIdOf(viewType)
            if (cardId == adapter.cardId && adapterId == adapter.adapterId) {
                layoutAdapter = adapter
                break
            }
        }
        return layoutAdapter
    }

    override fun getItemCount() = adapters.sumBy { it.getItemCount() }
    override fun getItemViewType(position: Int): Int {
        // Out-of-range positions get Int.MAX_VALUE.
        return findAdapterAtPosition(position)?.run {
            second.getItemViewType(first)
        } ?: Int.MAX_VALUE
    }

    /**
     * Rejects positions outside 0 until itemCount before searching for a card.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < 0 || position >= itemCount) return
        findAdapterAtPosition(position)?.let { (offsetPosition, layoutAdapter) ->
            layoutAdapter.onBindViewHolder(holder, offsetPosition)
        }
    }

    /**
     * If no card matches the view type, an empty View holder is returned so that creation still
     * succeeds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return findAdapterByViewType(viewType)?.onCreateViewHolder(parent, viewType) ?: SimpleViewHolder(
            View(parent.context)
        )
    }

    /**
     * The card is looked up by the holder's current layoutPosition, so the callback goes to
     * whichever card covers that position now.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        getAdapterForPosition(holder.layoutPosition)?.let {
            it.onViewAttachedToWindow(holder)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        getAdapterForPosition(holder.layoutPosition)?.let {
            it.onViewDetachedFromWindow(holder)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        getAdapterForPosition(holder.layoutPosition)?.let {
            it.onViewRecycled(holder)
        }
    }

    fun getAdapterForPosition(position: Int): LayoutViewAdapter? {
        return findAdapterAtPosition(position)?.run {
            second
        }
    }

    /**
     * Any card's full change refreshes every card in the list.
     */
    fun notifyAdapterChanged(viewAdapter: LayoutViewAdapter) {
        logWithTag("legotest", viewAdapter.cardKey, viewAdapter.uniqueId, "[notifyDataSetChanged]")
        notifyDataSetChanged()
    }

    fun notifyAdapterItemChanged(viewAdapter: LayoutViewAdapter, position: Int) {
        logWithTag(
            "legotest",
            viewAdapter.cardKey,
            viewAdapter.uniqueId,
            "[notifyItemChanged]",
            "position",
            position
        )
        safeNotify {
            // Local position plus the card's offset. With counts [3, 5, 2], position 2 of the
            // second card becomes 5.
            val itemPosition = getAdapterOffset(viewAdapter) + position
            notifyItemChanged(itemPosition)
        }
    }

    fun notifyAdapterItemInserted(viewAdapter: LayoutViewAdapter, position: Int) {
        logWithTag(
            "legotest",
            viewAdapter.cardKey,
            viewAdapter.uniqueId,
            "[notifyItemInserted] position",
            position
        )
        safeNotify {
            val itemPosition = getAdapterOffset(viewAdapter) + position
            notifyItemInserted(itemPosition)
        }
    }

    fun notifyAdapterRangeInserted(
        viewAdapter: LayoutViewAdapter,
        positionStart: Int,
        itemCount: Int
    ) {
        logWithTag(
            "legotest",
            viewAdapter.cardKey,
            viewAdapter.uniqueId,
            "[notifyItemRangeInserted]",
            "positionStart",
            positionStart,
            "itemCount",
            itemCount
        )
        safeNotify {
            // The offset is read from the current counts, including any items this card has
            // already added or removed.
            val newPositionStart = getAdapterOffset(viewAdapter) + positionStart
            notifyItemRangeInserted(newPositionStart, itemCount)
        }
    }

    fun notifyAdapterRangeChanged(
        viewAdapter: LayoutViewAdapter,
        positionStart: Int,
        itemCount: Int
    ) {
        logWithTag(
            "legotest",
            viewAdapter.cardKey,
            viewAdapter.uniqueId,
            "[notifyItemRangeChanged]",
            "positionStart",
            positionStart,
            "itemCount",
            itemCount
        )
        safeNotify {
            val newPositionStart = getAdapterOffset(viewAdapter) + positionStart
            notifyItemRangeChanged(newPositionStart, itemCount)
        }
    }

    fun notifyAdapterItemRemoved(viewAdapter: LayoutViewAdapter, position: Int) {
        logWithTag(
            "legotest",
            viewAdapter.cardKey,
            viewAdapter.uniqueId,
            "[notifyItemRemoved]",
            "position",
            position
        )
        safeNotify {
            val itemPosition = getAdapterOffset(viewAdapter) + position
            notifyItemRemoved(itemPosition)
        }
    }

    fun notifyAdapterRangeRemoved(
        viewAdapter: LayoutViewAdapter,
        positionStart: Int,
        itemCount: Int
    ) {
        logWithTag(
            "legotest",
            viewAdapter.cardKey,
            viewAdapter.uniqueId,
            "[notifyItemRangeRemoved]",
            "positionStart",
            positionStart,
            "itemCount",
            itemCount
        )
        safeNotify {
            val newPositionStart = getAdapterOffset(viewAdapter) + positionStart
            notifyItemRangeRemoved(newPositionStart, itemCount)
        }
    }

    /**
     * Wires each delegate to this adapter so its notify calls arrive here. A card whose
     * cardAdapter is not a CardAdapterDelegateV2 is still added but stays unwired.
     */
    private fun appendAdapters(viewAdapters: List<LayoutViewAdapter>) {
        viewAdapters.forEach {
            (it.cardAdapter as? CardAdapterDelegateV2)?.layoutAdapter = this
        }
        adapters.addAll(viewAdapters)
    }

    /**
     * The list must not be empty, because the log reads viewAdapters[0].
     */
    fun addAdapters(viewAdapters: List<LayoutViewAdapter>) {
        logWithTag(
            "legotest",
            viewAdapters[0].cardKey,
            "engine2, addAdapters, [notifyDataSetChanged]"
        )
        appendAdapters(viewAdapters)
        notifyDataSetChanged()
    }

    fun setAdapters(viewAdapters: List<LayoutViewAdapter>) {
        // Clears the list before appending, so the new cards replace the old ones entirely.
        adapters.clear()
        logWithTag(
            "legotest",
            "engine2, setAdapters, [notifyDataSetChanged]"
        )
        appendAdapters(viewAdapters)
        notifyDataSetChanged()
    }

    fun removeAdapters(viewAdapters: List<LayoutViewAdapter>?) {
        viewAdapters?.forEach {
            logWithTag(
                "legotest",
                it.cardKey,
                it.uniqueId,
                "[removeAdapters] count",
                it.getItemCount()
            )
            // The offset must be read while the card is still in the list. After removal, no card
            // matches and getAdapterOffset returns 0.
            val offset = getAdapterOffset(it)
            adapters.remove(it)
            // When styleIndex is 1, removal is a range notification using the card's current item
            // count. Otherwise the whole list is refreshed. Either way, there is one notification
            // per removed card.
            if (1 == config.styleIndex) {
                safeNotify {
                    notifyItemRangeRemoved(offset, it.getItemCount())
                }
            } else {
                notifyDataSetChanged()
            }
        }
    }
}
