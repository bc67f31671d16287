/*
 * A single-item card whose module data adds DSL interceptors to its layout extra. On each data
 * refresh it builds an interceptor through the config's DslItemHelper, registers the data's DSL
 * URLs and attaches the interceptor. It then calls onLayoutExtraReady and finally bindData, which
 * stores the data and calls show(). The stored data is what onValidExpose reports, and the
 * coroutine support given to interceptors is cancelled in onDestroy.
 */
package com.cytavel.library.lego.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.AbstractLayoutInterceptor
import com.cytavel.library.lego.core.LayoutBinderExtra
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.engine.support.CoroutineSupport
import com.cytavel.library.lego.protocol.LegoDataSource

open class DynamicCard : SimpleCard() {

    private var layoutBinderExtra: LayoutBinderExtra? = null
    protected var data: Any? = null

    protected open fun onLayoutExtraReady(layoutExtra: LayoutBinderExtra) {}

    protected open fun bindData(data:Any?) {
        this.data = data
        show()
    }

    override fun getLayoutExtra(): LayoutBinderExtra {
        // Created on the first call and reused after that.
        return layoutBinderExtra ?: LayoutBinderExtra().also {
            layoutBinderExtra = it
        }
    }

    override fun layout(): LayoutModel {
        return LayoutModel(type = LayoutType.SIMPLE)
    }

    protected open fun createInterceptor(data: Any?): AbstractLayoutInterceptor? {
        return layoutConfig?.dslItemHelper?.createInterceptor(coroutineSupport, data, key)
    }

    override fun getItemCount(): Int =1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        return SimpleViewHolder(View(context))
    }


    protected var coroutineSupport = CoroutineSupport()

    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        super.onDataRefresh(moduleData, legoDataSource)
        // URLs are registered only when an interceptor was made. With no config or helper, nothing
        // is registered or added, but bindData still runs.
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
        layoutConfig?.dslItemHelper?.trackExposure(data)
    }

}
