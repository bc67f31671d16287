/*
 * Lego card for the "my page" grid module. onDataRefresh parses the module data into a
 * GridListEntity and keeps at most one page of its items, mapped to GridInfo, then calls show().
 * The card then reports a single row, a MultiLineGridView bound to those items, or no row when
 * there are none.
 */
package com.cytavel.userbundle.business.mev2.view

import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.library.lego.helper.grid.model.GridListEntity
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.library.lego.utils.GsonUtil
import com.cytavel.userbundle.business.me.model.entity.GridInfo
import com.cytavel.userbundle.business.me.view.MultiLineGridView

/** The "my page" grid module: the items of its first page in the me page's grid view; a tap goes to the page's interceptStartUrl. */
class MyGridCard : SimpleCard() {
    /**
     * Replaced as a whole on every refresh; while it is empty the card reports no rows.
     */
    private var items: List<GridInfo> = emptyList()

    override fun layout() = LayoutModel(LayoutType.SIMPLE)

    /**
     * The whole grid is one RecyclerView item, so the count is 0 or 1 and never the number of grid
     * entries.
     */
    override fun getItemCount() = if (items.isEmpty()) 0 else 1

    /**
     * Assumes the card has a context by the time its holder is created.
     */
    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder = SimpleViewHolder(MultiLineGridView(context!!))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) =
        (holder.itemView as MultiLineGridView).run {
            // Passes the tapped item's url, this module's key and the item to interceptStartUrl;
            // with a null layoutConfig the tap does nothing.
            onItemClickListener = { layoutConfig?.interceptStartUrl(context, it.url, key, it) }
            setData(items)
        }

    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        super.onDataRefresh(moduleData, legoDataSource)
        val grid = moduleData?.let { GsonUtil.jsonObjToObject(it, GridListEntity::class.java) }
        // Example: if there are 12 items and maxItem1Page() returns 8, the first 8 are kept. Null
        // moduleData or a null parse result gives take(0) on an empty list, so items ends up
        // empty.
        items = grid?.items.orEmpty().take(grid?.maxItem1Page() ?: 0).map { GridInfo(mainTitle = it.title, logoPath = it.icon, url = it.url, guid = it.guid) }
        // Called even when the list is empty; getItemCount then returns 0.
        show()
    }
}
