/*
 * Base class for layout binders that supplies no-op view callbacks and tracks the attach state,
 * the notify-by-self flag and an optional exposure rate. Exposure checks go to ExposeUtil only
 * when a subclass sets validExposeRate. Otherwise the check returns null. refresh and show work as
 * a pair: refresh records the item count before the data changes, and show then chooses between a
 * full notify and a range notify on the bound adapter. adapter and layoutConfig are set from
 * outside; until the adapter is set, show notifies nothing.
 */
package com.cytavel.library.lego.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.engine.support.IModulePerformance
import com.cytavel.library.lego.support.expose.ExposeUtil

/**
 * 描述：抽象类，UI初始化绑定类
 */
abstract class AbstractLayoutBinder: ILayoutBinder {

    /**
     * Assigned from outside; while it is null, every notify in show is skipped.
     */
    var adapter: LayoutViewAdapter? = null

    /**
     * Stays 0 until refresh is called, which makes style 2 fall back to a full notify.
     */
    private var lastCountWhenRefresh = 0

    /**
     * Null turns the exposure calculation off for this binder.
     */
    open val validExposeRate: Float? = null

    private var isAttachState: Boolean = false

    var layoutConfig: LayoutConfig? = null

    /**
     * 自己手动 notifyChanged
     */
    private var notifyBySelfValue = false

    override fun getNotifyBySelf(): Boolean = notifyBySelfValue

    override fun setNotifyBySelf(notifyBySelf: Boolean) {
        notifyBySelfValue = notifyBySelf
    }

    override fun onBindLayoutView(layoutView: View) = Unit

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) = Unit

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) = Unit

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) = Unit

    override fun setAttachedState(isAttached: Boolean) {
        isAttachState = isAttached
    }

    /**
     * 计算Item的有效曝光
     * @param itemView 需要被计算曝光的itemView
     * @param itemLocInWindow itemView在window 的坐标
     * @param recyclerView 容器View
     * @param rvLocInWindow 容器View在window 的坐标
     * @param startOffset 去掉 RecyclerView padding
     * @param endOffset 去掉 RecyclerView padding
     * @return 有效曝光的判断条件
     */
    override fun isValidExpose(itemView: View, itemLocInWindow: IntArray, recyclerView: View, rvLocInWindow: IntArray, startOffset: Int, endOffset: Int): Boolean? {
        // Yields null, not false, when no rate is set, so the caller can tell "not decided here"
        // apart from "not exposed".
        return validExposeRate?.let { rate ->
            ExposeUtil.isValidExpose(itemView, itemLocInWindow, recyclerView, rvLocInWindow, startOffset, endOffset, rate)
        }
    }

    /**
     * 判断有效曝光的回调，用户自定义处理曝光逻辑
     */
    override fun onValidExpose(position: Int) {

    }

    /**
     * Null means no performance hooks; CardViewAdapter skips all of its timing calls in that case.
     */
    override fun getPerf(): IModulePerformance? {
        return null
    }

    override fun getLayoutExtra(): LayoutBinderExtra? {
        return null
    }

    override fun isAttached(): Boolean {
        return isAttachState
    }

    /**
     * 与 show 方法成对使用，记录刷新前模块中item数量，
     * 用于选择使用notifyRangeChanged还是notifyChange
     */
    fun refresh() {
        lastCountWhenRefresh = getItemCount()
    }

    /**
     * Only styleIndex 2 compares item counts; any other value, including a null layoutConfig, does
     * a full data-changed notify.
     */
    fun show() {
        when(layoutConfig?.styleIndex) {
            2 -> refreshPoorNotifyShow()
            else -> showV1()
        }
    }

    private fun showV1() {
        adapter?.notifyDataChanged()
    }

    private fun refreshPoorNotifyShow() {

        // With no count recorded (refresh never called, or the module was empty), there is nothing
        // to compare, so a full notify is used.
        if(lastCountWhenRefresh <= 0) {
            showV1()
            return
        }

        val newCount = getItemCount()
        // An equal count rebinds the rows in place, for example 5 before and 5 after gives
        // notifyRangeChanged(0, 5); 5 before and 7 after changes the rows, so a full notify is
        // used.
        if(newCount == lastCountWhenRefresh) {
            adapter?.notifyRangeChanged(0, newCount)
        } else {
            showV1()
        }
    }

    /**
     * Subclasses are expected to return their real count; with this default, style 2 always falls
     * back to a full notify.
     */
    override fun getItemCount(): Int = 0

    override fun onUnBindLayoutView(layoutView: View) = Unit

}
