/*
 * RecyclerView subclass that hands adapter management to a layout delegate and footer state to an
 * optional IFooterHolder. init(config) picks the delegate: V2 for STAGGER_RV, V1 for anything
 * else. Until init runs, the adapter methods do nothing and getAdapterCount returns 0. Item and
 * layout animations are turned off, and exceptions thrown during layout are reported instead of
 * propagated.
 */
package com.cytavel.library.lego.core

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.engine.core.ILayoutDelegate
import com.cytavel.library.lego.engine.v1.LayoutDelegateV1
import com.cytavel.library.lego.engine.v2.LayoutDelegateV2
import com.cytavel.library.lego.utils.LegoTrackHelper

open class LegoRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var footer: IFooterHolder? = null
    private var layoutDelegate: ILayoutDelegate? = null

    /**
     * True as soon as any footer holder is set, whatever that holder is currently showing.
     */
    fun isFooterShow(): Boolean {
        return footer != null
    }

    init {
        // The ten-holder pool limit is set for view type 0 only; all other types keep the pool's
        // default limit.
        setItemViewCacheSize(10)
        val pool = RecycledViewPool()
        setRecycledViewPool(pool)
        pool.setMaxRecycledViews(0, 10)
        // Both animations are cleared here, so item changes apply without animation.
        layoutAnimation = null
        itemAnimator = null
    }

    fun init(config: LayoutConfig): LegoRecyclerView {
        // Calling init again replaces the delegate; the new one is then given the config.
        layoutDelegate = when (config.layoutEngine) {
            LayoutConfig.LayoutEngine.STAGGER_RV -> LayoutDelegateV2(this)
            else -> LayoutDelegateV1(this)
        }
        layoutDelegate?.setLayoutConfig(config)
        return this
    }


    fun loadEnd() {
        footer?.showLoadEnd()
    }


    fun setAdapters(viewAdapters: List<LayoutViewAdapter>) {
        layoutDelegate?.addAdapters(viewAdapters)
    }

    fun removeAdapters(viewAdapters: List<LayoutViewAdapter>) {
        layoutDelegate?.replaceAdapters(viewAdapters)
    }

    fun addAdapters(viewAdapters: List<LayoutViewAdapter>) {
        layoutDelegate?.setAdapters(viewAdapters)
    }

    fun onLoading() {
        footer?.showLoading()
    }

    fun setFooterHolder(footer: IFooterHolder) {
        this.footer = footer
    }

    fun loadEndWithNoMore() {
        footer?.showNoLoad()
    }

    /**
     * 不再需要
     */
    @Deprecated("不再需要")
    fun showFooter(show: Boolean) {

    }

    fun smoothToPosition(pos: Int) {
        layoutDelegate?.removeAdapter(pos)
    }

    fun findAdapterPosition(viewPos: Int): LayoutViewAdapter? {
        return layoutDelegate?.getAdapter(viewPos)
    }

    fun getAdapterCount(): Int {
        return layoutDelegate?.getItemCount() ?: 0
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Catches the exception, reports it through trackException and swallows it, so a failing
        // layout pass does not crash the app.
        try {
            super.onLayout(changed, l, t, r, b)
        } catch (e: Exception) {
            LegoTrackHelper.trackException(e)
        }
    }

    /**
     * Reads and writes the same footer field that setFooterHolder sets.
     */
    var mFooter: IFooterHolder?
        get() = footer
        set(footer) {
            this.footer = footer
        }
}
