package com.cytavel.routerprotocol.service.homepage.homedialog

import android.content.Context

/** One dialog in the home page's dialog queue: decides whether to show and reports through the callback. */
interface IHomeDialogHandler {
    fun intercept(context: Context, data: Any?, callback: IHomeDialogCallback)
}
