package com.cytavel.userbundle.business.orderlist.view

import com.cytavel.userbundle.business.orderlist.model.OrderTabInfo
import com.google.android.material.tabs.TabLayout

/** Puts one tab per entry, titled by its name and tagged with the entry; the first is selected. */
fun TabLayout.setTabList(tabs: List<OrderTabInfo>) {
    removeAllTabs()
    tabs.forEach { addTab(newTab().setText(it.name).setTag(it)) }
}
