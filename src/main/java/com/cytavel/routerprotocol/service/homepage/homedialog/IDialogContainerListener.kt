package com.cytavel.routerprotocol.service.homepage.homedialog

/** A home dialog that follows the page holding it: hidden, destroyed, or new page data arrived while it works. */
interface IDialogContainerListener {
    fun onPageHide()
    fun onDestroy()
    fun onNewDataArrived()
}
