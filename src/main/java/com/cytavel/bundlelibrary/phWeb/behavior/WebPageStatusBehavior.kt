package com.cytavel.bundlelibrary.phWeb.behavior

/** The load states a web page shows: loading, content, load error, retry. */
interface WebPageStatusBehavior {
    fun showLoadingState()
    fun showWebContent()
    fun showLoadErrorLayout()
    fun showRetryView()
}
