/*
 * Load-more states: loading, page ended, or no more pages.
 */
package com.cytavel.library.lego.core

interface ILoadMoreCallback {
    fun onLoading()
    fun onLoadEnd()
    fun onLoadEndWithNoMore()
}
