package com.cytavel.userbundle.business.me.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** Four entries a row, laid out in full inside a scrolling page (the grid itself never scrolls). */
class MultiLineGridLayoutManager(context: Context) : GridLayoutManager(context, 4) {
    override fun canScrollVertically(): Boolean = false
}
