/*
 * Bridges vlayout's DelegateAdapter to Lego's LayoutAdapter contract.
 */
package com.cytavel.library.lego.engine.v1

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.cytavel.library.lego.core.LayoutAdapter

/**
 * The page's vlayout adapter: cards' adapters one after another.
 */
internal class LayoutAdapterV1(layoutManager: VirtualLayoutManager) : DelegateAdapter(layoutManager), LayoutAdapter {
    /**
     * Returns the first value of the pair findAdapterByPosition gives for an absolute position, or
     * -1 when it finds none.
     */
    override fun findOffsetPosition(absolutePosition: Int): Int {
        return findAdapterByPosition(absolutePosition)?.first ?: -1
    }
}
