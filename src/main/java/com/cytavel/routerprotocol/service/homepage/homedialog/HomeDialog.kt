package com.cytavel.routerprotocol.service.homepage.homedialog

import android.content.Context
import com.cytavel.router.HelloRouter

/**
 * The home page's dialog queue. It is in use when handlers are registered with the router; then the
 * handlers show the start-up dialogs (update, notice switch, ...) one after another instead of the pages themselves.
 */
class HomeDialog {
    companion object {
        fun isEnabled(context: Context): Boolean = HelloRouter.getServices(IHomeDialogHandler::class.java).isNotEmpty()

        fun shouldShow(context: Context): Boolean = isEnabled(context)
    }
}
