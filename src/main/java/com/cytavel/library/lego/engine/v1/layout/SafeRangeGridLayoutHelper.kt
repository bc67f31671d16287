package com.cytavel.library.lego.engine.v1.layout

import com.alibaba.android.vlayout.layout.RangeGridLayoutHelper

/**
 * Grid range of a HEADER_GRID card.
 */
class SafeRangeGridLayoutHelper(spanCount: Int) : RangeGridLayoutHelper(spanCount)
