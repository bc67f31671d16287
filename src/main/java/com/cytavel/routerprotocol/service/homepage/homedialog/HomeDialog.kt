package com.cytavel.routerprotocol.service.homepage.homedialog

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.cytavel.router.HelloRouter

/**
 * The home page's dialog queue. It is in use when handlers are registered with the router; then the
 * handlers show the start-up dialogs (update, notice switch, ...) one after another instead of the pages themselves.
 */
class HomeDialog {
    companion object {
        fun isEnabled(context: Context): Boolean = HelloRouter.getServices(IHomeDialogHandler::class.java).isNotEmpty()

        fun shouldShow(context: Context): Boolean = isEnabled(context)

        /** Runs the registered handlers one after another: proceed or skip starts the next, interrupt ends the queue. */
        fun start(context: Context, data: Any?) = next(context, data, HelloRouter.getServices(IHomeDialogHandler::class.java), 0)

        private fun next(context: Context, data: Any?, handlers: List<IHomeDialogHandler>, index: Int) {
            val handler = handlers.getOrNull(index) ?: return
            handler.intercept(context, data, object : IHomeDialogCallback {
                private var done = false
                override fun onShow() {}
                override fun proceed() = goOn()
                override fun skip(reason: String) = goOn()
                override fun interrupt() { done = true }
                override fun isPageVisible() =
                    (context as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true
                private fun goOn() {
                    if (done) return
                    done = true
                    next(context, data, handlers, index + 1)
                }
            })
        }
    }
}
