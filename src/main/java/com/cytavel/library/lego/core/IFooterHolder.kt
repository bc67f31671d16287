package com.cytavel.library.lego.core

import android.view.View

/**
 * The page's footer: its view and its three states.
 */
interface IFooterHolder {
    fun bindFooterView(): View
    fun showLoading()
    fun showNoLoad()
    fun showLoadEnd()
}
