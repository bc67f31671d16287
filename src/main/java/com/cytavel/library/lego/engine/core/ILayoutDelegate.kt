/*
 * Declares the internal contract for a holder of LayoutViewAdapter items: count, lookup by
 * position, layout config, and bulk set, add or replace plus single removal.
 */
package com.cytavel.library.lego.engine.core

import com.cytavel.library.lego.core.LayoutViewAdapter
import com.cytavel.library.lego.engine.LayoutConfig

internal interface ILayoutDelegate {

    fun getItemCount(): Int

    fun getAdapter(position: Int): LayoutViewAdapter?

    fun setLayoutConfig(layoutConfig: LayoutConfig)

    fun setAdapters(adapters: List<LayoutViewAdapter>)

    fun addAdapters(adapters: List<LayoutViewAdapter>)

    fun removeAdapter(position: Int)

    fun replaceAdapters(adapters: List<LayoutViewAdapter>?)
}
