/*
 * Exposes a fixed list to a wheel picker, reading items by position and finding a position by
 * equality.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import com.contrarywind.adapter.WheelAdapter

class EcoArrayWheelAdapter<T>(private val items: List<T>) : WheelAdapter<T> {
    override fun getItem(index: Int): T = items[index]

    override fun getItemsCount(): Int = items.size

    override fun indexOf(o: T): Int = items.indexOf(o)
}
