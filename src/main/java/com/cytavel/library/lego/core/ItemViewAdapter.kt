/*
 * Turns an ILayoutBinder into a LayoutViewAdapter, so item count, view types, holder creation and
 * binding all come from the binder, with the binder's layoutExtra interceptors asked first. View
 * types are shifted up by the base index (uniqueId) so that types from different adapters never
 * collide, and createViewHolder subtracts the base again before asking the binder. A binder type
 * that is out of range or that throws becomes EMPTY_VIEW_TYPE. That type gets a blank View holder
 * and is never bound. Layout params go through cardAdapter before the binder binds.
 */
package com.cytavel.library.lego.core

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.library.lego.utils.LegoTrackHelper
import com.cytavel.library.lego.utils.isDebugEnabled

abstract class ItemViewAdapter(cardId: Int, adapterId: Int, val layoutBinder: ILayoutBinder, layoutModel: LayoutModel, layoutEngine: LayoutConfig.LayoutEngine?, cardKey: String) :
    LayoutViewAdapter(cardId, adapterId, layoutModel, layoutEngine, cardKey) {

    init {
        // uniqueId puts adapterId in the thousands digit under a cardId worth 10000, so an
        // adapterId of 10 would overlap the next cardId's block; only debug builds throw, release
        // builds go on.
        if (adapterId < MIN_INDEX || adapterId > 9) {
            if (isDebugEnabled()) {
                throw RuntimeException("adapterId必须是 [0-9]")
            }
        }
    }

    private fun bindItemView(itemView: View, gridSpan: Int, position: Int) {
        cardAdapter.applyItemLayoutParams(itemView, gridSpan, position)
    }

    private fun prepareItemView(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        // Reads spanIndex, not gridSpan, from the model, and sends -2 to applyItemLayoutParams
        // whenever it is zero or negative.
        var gridSpan = layoutModel.spanIndex
        if (gridSpan <= 0) {
            gridSpan = -2
        }
        bindItemView(itemView, gridSpan, position)
    }

    protected fun toLocalPosition(position: Int): Int {
        // Removes this adapter's base, e.g. cardId 2 and adapterId 3 give base 23000, so 23005
        // becomes 5; createViewHolder passes in the global view type it receives.
        return position - getBaseIndex()
    }

    protected fun createViewHolder(parent: ViewGroup, binder: ILayoutBinder, position: Int): RecyclerView.ViewHolder {
        val localPosition = toLocalPosition(position)
        //拦截自定义类型
        var holder = layoutBinder.layoutExtra?.createViewHolder(parent, localPosition)
        if (holder != null) {
            return holder
        }
        //空布局，不显示
        if (EMPTY_VIEW_TYPE == localPosition) {
            holder = SimpleViewHolder(View(parent.context))
        } else {
            holder = binder.onCreateViewHolder(localPosition)
        }
        return holder
    }

    override fun isValidExpose(itemView: View, itemLocInWindow: IntArray, recyclerView: View, rvLocInWindow: IntArray, startOffset: Int, endOffset: Int): Boolean? {
        return layoutBinder.isValidExpose(itemView, itemLocInWindow, recyclerView, rvLocInWindow, startOffset, endOffset)
    }

    protected fun bindViewHolder(holder: RecyclerView.ViewHolder, binder: ILayoutBinder, position: Int) {
        //拦截自定义样式绑定
        if (layoutBinder.layoutExtra?.interceptBind(holder, position) == true) {
            prepareItemView(holder, position)
            return
        }
        //空布局，不显示
        val localViewType = getViewType(position)
        if (EMPTY_VIEW_TYPE == localViewType) {
            return
        }
        prepareItemView(holder, position)
        binder.onBindViewHolder(holder, position, localViewType)
    }

    override fun getItemCount(): Int {
        return layoutBinder.itemCount
    }

    override fun getItemViewType(position: Int): Int {
        // E.g. base 23000 plus local type 5 gives 23005, which createViewHolder maps back through
        // toLocalPosition.
        return getBaseIndex() + getViewType(position)
    }

    protected fun getViewType(position: Int): Int {
        //拦截自定义类型
        layoutBinder.layoutExtra?.getViewType(position)?.let {
            return it
        }
        var localViewType = EMPTY_VIEW_TYPE
        try {
            val viewType = layoutBinder.getMultiViewType(position)
            //只能在0-90之间
            if (viewType in MIN_VIEW_TYPE..90) {
                localViewType = viewType
            }
        } catch (e: Exception) {
            LegoTrackHelper.reportException("getViewType", "", e)
        }
        // The fallback 99 is outside 0..90, so in debug builds any rejected or throwing binder
        // type ends in this exception.
        if (isDebugEnabled()) {
            if (localViewType !in 0..90) {
                throw RuntimeException("viewType必须在[0-[90]之间")
            }
        }
        return localViewType
    }

    override fun onValidExpose(position: Int) {
        layoutBinder.onValidExpose(position)
    }
}
