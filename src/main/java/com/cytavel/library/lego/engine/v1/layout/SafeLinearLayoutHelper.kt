package com.cytavel.library.lego.engine.v1.layout

import com.alibaba.android.vlayout.layout.LinearLayoutHelper

/**
 * Linear range of a LINEAR card.
 */
class SafeLinearLayoutHelper : LinearLayoutHelper()
