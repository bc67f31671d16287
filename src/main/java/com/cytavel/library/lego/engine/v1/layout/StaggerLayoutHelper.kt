package com.cytavel.library.lego.engine.v1.layout

import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper

/**
 * Staggered range of a STAGGER card.
 */
class StaggerLayoutHelper : StaggeredGridLayoutHelper()
