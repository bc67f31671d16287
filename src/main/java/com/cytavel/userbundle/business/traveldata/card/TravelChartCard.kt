/*
 * A Lego card that holds exactly one TravelChartView in a linear layout. The view gets the
 * registration date, the card's key and the default tab when its holder is created. After that the
 * card writes nothing into it: onBindViewHolder is empty, and onDataRefresh only calls SimpleCard.
 */
package com.cytavel.userbundle.business.traveldata.card

import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.userbundle.business.traveldata.view.TravelChartView

class TravelChartCard (
    private val registerDate: String = "0",
    private var defaultTab: String = "",
) : SimpleCard() {
    override fun layout(): LayoutModel {
        return LayoutModel(LayoutType.LINEAR)
    }

    override fun getItemCount(): Int {
        return 1
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        // context!! throws NullPointerException if the card has no context yet, so holders can be
        // created only after a context is set.
        return SimpleViewHolder(TravelChartView(registerDate, key, defaultTab, context!!))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {

    }

    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        super.onDataRefresh(moduleData, legoDataSource)
    }
}
