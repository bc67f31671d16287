/*
 * Reports one HiUBT expose event each time one grid entry is exposed. The event names the
 * my-account page, the grid's multiType and the entry's title.
 */
package com.cytavel.userbundle.business.me.view

import com.cytavel.expose.OnExposeListener
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.userbundle.business.me.model.entity.GridInfo

/** Reports a grid entry's exposure under the grid's type. */
class MultiLineGridExposeListener(private val grid: MultiLineGridView, private val item: GridInfo) : OnExposeListener {
    override fun onExpose(exposeValue: Float) {
        // exposeValue is ignored; a null title is sent as "" and the last argument is always 1.
        HiUBT.getInstance().track(ExposeEvent("platform", "app_myAccount", grid.multiType, item.mainTitle ?: "", 1))
    }
}
