/*
 * A linear-layout card with the same refresh order as DynamicCard: interceptor, then
 * onLayoutExtraReady, then bindData. Its item count follows the data: one per list entry, one for
 * a map and zero otherwise. When built with withHeader, it attaches a LegoItemHeader on page
 * attach and updates it on every bind. Exposure is tracked per item: a list reports the entry at
 * the exposed position, and a map reports itself.
 */
package com.cytavel.library.lego.helper

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.AbstractLayoutInterceptor
import com.cytavel.library.lego.core.LayoutBinderExtra
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.engine.support.CoroutineSupport
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.library.lego.support.LegoItemHeader
import com.cytavel.library.lego.utils.DpUtils

/**
 * 支持线性布局与动态数据的基础卡片类
 */
open class DynamicLinearCard @JvmOverloads constructor(var withHeader: Boolean = false) : SimpleCard() {

    private var layoutBinderExtra: LayoutBinderExtra? = null

    protected var data: Any? = null

    protected open fun onLayoutExtraReady(layoutExtra: LayoutBinderExtra) {}

    protected open fun bindData(data: Any?) {
        // The header receives the card's extra attributes, not the data itself. It gets null when
        // the data is null or an empty list.
        this.data = data
        (headerBinder as? LegoItemHeader)?.setModuleData(
            resolveAttributes(data) as Map<Any, Any?>?
        )
        show()
    }

    private fun resolveAttributes(data: Any?): Map<*, *>? {
        if (data == null) return null
        if (data is List<*> && data.isEmpty()) return null
        return this.extraAttribute.getAttributes()
    }

    override fun getLayoutExtra(): LayoutBinderExtra {
        return layoutBinderExtra ?: LayoutBinderExtra().also { this.layoutBinderExtra = it }
    }

    override fun layout(): LayoutModel {
        return LayoutModel(type = LayoutType.LINEAR).apply {
            // Only a positive verticalSpacing is applied; it is converted from dp to px and stored
            // as leftMargin.
            layoutConfig?.verticalSpacing?.takeIf { it > 0F }?.let { leftMargin = DpUtils.dp2px(it) }
        }
    }

    protected open fun createInterceptor(data: Any?): AbstractLayoutInterceptor? {
        return layoutConfig?.dslItemHelper?.createInterceptor(coroutineSupport, data, key)
    }

    override fun getItemCount(): Int {
        val data = this.data
        return when (data) {
            is List<*> -> data.size
            is Map<*, *> -> 1
            else -> 0
        }
    }

    override fun onAttachPage(parent: ViewGroup) {
        super.onAttachPage(parent)
        if (withHeader) {
            // The header is added on page attach, so withHeader must be set before the card is
            // attached.
            setHeader(LegoItemHeader(parent.context))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        return SimpleViewHolder(View(context))
    }


    /**
     * This is passed to every interceptor that createInterceptor makes and is cancelled in
     * onDestroy.
     */
    protected var coroutineSupport = CoroutineSupport()


    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        super.onDataRefresh(moduleData, legoDataSource)
        this.createInterceptor(moduleData)?.let { interceptor ->
            layoutConfig?.dslItemHelper?.registerDslUrls(moduleData)
            layoutExtra?.addInterceptor(interceptor)
        }
        layoutExtra?.let { onLayoutExtraReady(it) }
        bindData(moduleData)
    }

    override fun onDestroy() {
        super.onDestroy()
        coroutineSupport.cancel()
    }

    override fun onValidExpose(position: Int) {
        super.onValidExpose(position)
        if (position < 0) return
        val itemCount = this.itemCount
        // Positions outside the item count are ignored: with a 3-entry list, position 3 returns
        // here.
        if (itemCount <= 0 || itemCount <= position) return
        if (data is List<*>) {
            layoutConfig?.dslItemHelper?.trackExposure((data as? List<*>)?.get(position))
        } else if (data is Map<*, *>) {
            layoutConfig?.dslItemHelper?.trackExposure(data)
        }
    }
}
