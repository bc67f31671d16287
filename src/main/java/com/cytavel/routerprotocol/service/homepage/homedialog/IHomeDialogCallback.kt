package com.cytavel.routerprotocol.service.homepage.homedialog

/** How a home dialog handler reports back: it showed, the queue may go on, it skipped, or the queue stops. */
interface IHomeDialogCallback {
    fun onShow()
    fun proceed()
    fun skip(reason: String)
    fun interrupt()
    /** Whether the home page is in front; the queue answers for its page, other callers count it as shown. */
    fun isPageVisible(): Boolean = true
}
