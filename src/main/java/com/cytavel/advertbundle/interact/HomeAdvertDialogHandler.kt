package com.cytavel.advertbundle.interact

import android.content.Context
import com.cytavel.advertbundle.interact.interfces.IAdvertDialogAdapter
import com.cytavel.advertbundle.interact.interfces.IOnAdvertCallback
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogCallback
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogHandler

/**
 * A step of the home dialog queue: subscribes the home page to pushed marketing popups (red
 * packets, ads dialogs), which show when they arrive, and lets the queue go on at once.
 */
class HomeAdvertDialogHandler : IHomeDialogHandler {

    override fun intercept(context: Context, data: Any?, callback: IHomeDialogCallback) {
        AdvertReceiverImpl(context, AdvertParams()).apply {
            setAdvertCallback(object : IOnAdvertCallback {
                override fun onSuccess(iAdvertDialog: IAdvertDialogAdapter) = iAdvertDialog.show(context)

                override fun onFailure(code: Int, message: String) {}
            })
            subscribe(HOME_PAGE_ID)
        }
        callback.skip("marketing popups arrive by push")
    }

    companion object {
        const val HOME_PAGE_ID = "app_home_new"
    }
}
