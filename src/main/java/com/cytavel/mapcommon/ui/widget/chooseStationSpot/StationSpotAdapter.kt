package com.cytavel.mapcommon.ui.widget.chooseStationSpot

import com.cytavel.mapcommon.ui.widget.wheelview.adapter.WheelAdapter

/** The station's spot names for the wheel; itemWidth is the width one item is laid out in. */
class StationSpotAdapter<T>(private val items: ArrayList<T>, val itemWidth: Int) : WheelAdapter<T> {

    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
    }

    override fun getItem(position: Int): T = items[position]

    override fun getItemsCount(): Int = items.size

    override fun indexOf(item: T): Int = items.indexOf(item)
}
