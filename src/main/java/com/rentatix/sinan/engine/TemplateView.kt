package com.rentatix.sinan.engine

import android.view.View

/**
 * A survey template's view; show and hide put it on and off the screen.
 */
interface TemplateView {
    fun show()
    fun hide()
    fun getView(): View
}
