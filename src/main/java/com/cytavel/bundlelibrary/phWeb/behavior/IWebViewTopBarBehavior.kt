package com.cytavel.bundlelibrary.phWeb.behavior

/** A page whose title bar's left action it handles. */
interface IWebViewTopBarBehavior {
    fun onPerformLeftClick()
}
