/*
 * Shows, as its single item, the page-level footer that a parent LegoRecyclerView supplies.
 */
package com.cytavel.library.lego.helper

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.IFooterHolder
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LegoRecyclerView

/**
 * Footer的包装类
 *
 * FooterCard 使用页面级别统一的 Footer（由 LegoRecyclerView 提供）。
 */
internal class FooterCard : SimpleCard() {

    private var footerHolder: IFooterHolder? = null

    override fun getItemCount(): Int = 1

    override fun onCreate() {
        super.onCreate()
    }

    override fun onAttachPage(parent: ViewGroup) {
        super.onAttachPage(parent)
        // Only a LegoRecyclerView parent provides a footer; any other parent leaves the holder
        // null.
        footerHolder = (parent as? LegoRecyclerView)?.mFooter
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        // If the card was not first attached to a LegoRecyclerView, an empty View takes the
        // footer's place.
        val view = footerHolder?.bindFooterView() ?: View(context)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun layout(): LayoutModel {
        return LayoutModel()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
    }
}
