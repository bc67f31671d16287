package com.cytavel.platform.scan.kernal.custom

import android.view.View
import android.widget.FrameLayout

/** Lets the business that opened the scanner put its own view in the page's top-right corner. */
interface ScanCustomViewProvider {
    fun createTopRightView(parent: FrameLayout): View
}
