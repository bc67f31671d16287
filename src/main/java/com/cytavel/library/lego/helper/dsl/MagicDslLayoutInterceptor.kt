/*
 * Intercepts view creation and binding for positions whose data map names a DSL style. getViewType
 * maps a position's data through dslItemHelper to a view type id. createViewHolder builds a
 * FrameLayout wrapping a MagicBoxLayout only for ids that the helper recognizes as DSL.
 * interceptBind sizes that child and starts an asynchronous style load with the position's data. A
 * null or false result at any step declines the position.
 */
package com.cytavel.library.lego.helper.dsl

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.core.AbstractLayoutInterceptor
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.engine.support.CoroutineSupport
import com.cytavel.library.lego.getInitializer
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.magiccube.widget.MagicBoxLayout
import kotlinx.coroutines.launch

/**
 * data is keyed by adapter position. moduleKey travels with clicked links, and a null key becomes
 * "" when a link is opened.
 */
open class MagicDslLayoutInterceptor(val layoutConfig: LayoutConfig, val coroutineSupport: CoroutineSupport?, val data: Map<Int, Any>, val moduleKey: String? = "") : AbstractLayoutInterceptor() {

    @Suppress("UNCHECKED_CAST")
    private fun getDslDataAt(position: Int): Map<String, Any>? {
        // Returns null when the position has no entry or its value is not a map.
        return data[position] as? Map<String, Any> ?: return null
    }

    open fun createDslViewHolder(context: Context, viewType: Int): RecyclerView.ViewHolder {
        val container = FrameLayout(context).apply {
            addView(MagicBoxLayout(context))
        }
        return SimpleViewHolder(container)
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        val context = parent.context ?: return null
        return if (layoutConfig.dslItemHelper.isDslId(viewType)) createDslViewHolder(context, viewType) else null
    }

    override fun getViewType(position: Int): Int? {
        // A position without map data gets no view type from this interceptor.
        val dslData = getDslDataAt(position) ?: return null
        val dslUrl = layoutConfig.dslItemHelper.getDslUrl(dslData)
        return layoutConfig.dslItemHelper.getIdByUrl(dslUrl)
    }

    protected fun openDslUrl(context: Context?, url: String) {
        // Without a context the link is dropped.
        context ?: return
        getInitializer()?.startUrl(context, url, moduleKey ?: "")
    }

    protected open fun bindView(dslContainerView: MagicBoxLayout, dslData: Map<String, Any>) {
        // When coroutineSupport is null nothing is loaded and the view stays empty.
        coroutineSupport?.launch {
            val dslUrl = layoutConfig.dslItemHelper.getDslUrl(dslData)
            // Links clicked in the DSL view go to the layout config first, then to the initializer.
            dslContainerView.loadStyleUrl(dslUrl, dslData) { link ->
                if (!layoutConfig.interceptStartUrl(dslContainerView.context, link, moduleKey, dslData)) {
                    openDslUrl(dslContainerView.context, link)
                }
            }
        }
    }

    override fun interceptBind(holder: RecyclerView.ViewHolder, position: Int): Boolean {
        // Only holders shaped like those from createDslViewHolder are handled: a FrameLayout whose
        // first child is a MagicBoxLayout. Any other holder returns false.
        val container = holder.itemView as? FrameLayout ?: return false
        if (container.childCount <= 0) return false
        container[0].let {
            if (it !is MagicBoxLayout) return false
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the child fills the width, takes its
            // height from its content and is centered.
            it.layoutParams = FrameLayout.LayoutParams(-1, -2, Gravity.CENTER)
            // Missing map data returns false, even though the layout params were already set.
            getDslDataAt(position)?.let { dsl ->
                bindView(it, dsl)
            } ?: return false
        }
        // Returning true marks the bind as handled here.
        return true
    }
}
