package com.cytavel.library.lego.engine.v1.layout

import com.alibaba.android.vlayout.layout.LinearLayoutHelper

/**
 * Linear range of an IMAGE_LINEAR card, shifted by an offset.
 */
class ImageLinearLinearLayoutHelper : LinearLayoutHelper() {
    var offset: Int = 0
        private set

    fun setOffset(offset: Int) {
        this.offset = offset
    }
}
