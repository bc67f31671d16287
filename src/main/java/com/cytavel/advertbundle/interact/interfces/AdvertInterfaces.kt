package com.cytavel.advertbundle.interact.interfces

import android.content.Context
import com.cytavel.advertbundle.AdvActivityCenter

/** A loaded marketing dialog as the page sees it. */
interface IAdvertDialogAdapter {
    fun show(context: Context)
    fun setInteractiveListener(listener: IOnDialogInteractiveListener)
    fun setDialogListener(listener: IOnDialogListener)
    fun isShowing(): Boolean
}

/** What the user's interaction with a dialog produced (an ad response, a red packet received or not). */
interface IOnAdvertResultAdapter {
    fun getResult(): Any?
}

/** Why a dialog went away. */
interface IDialogDismissResultAdapter

interface IOnDialogInteractiveListener {
    fun onInteractiveResult(result: IOnAdvertResultAdapter)
}

interface IOnDialogListener {
    fun onShow()
    fun onDismiss(result: IDialogDismissResultAdapter)
}

/** A page's answer for pushed adverts. */
interface IOnAdvertCallback {
    fun onSuccess(iAdvertDialog: IAdvertDialogAdapter)
    fun onFailure(code: Int, message: String)
}

/** A page's answer for one blocking event. */
interface IOnBlockAdvertCallback {
    fun onSuccess(iAdvertDialog: IAdvertDialogAdapter)
    fun onFailure(code: Int, message: String)
}

/**
 * What an advert tells its receiver: a loaded dialog goes to onSuccess; a result other than
 * CODE_SUCCESS (which only means the page need not wait) goes to onFailure.
 */
interface IOnAdvertListener {
    fun onSuccess(iAdvertDialog: IAdvertDialogAdapter)
    fun onFailure(code: Int, message: String)

    fun onAdvertLoaded(iAdvertDialog: IAdvertDialogAdapter) = onSuccess(iAdvertDialog)

    fun onAdvertResult(code: Int, message: String) {
        if (code != AdvActivityCenter.CODE_SUCCESS) onFailure(code, message)
    }
}

/** A page's receiver of pushed marketing messages. */
interface IAdvertReceiver {
    fun subscribe(pageId: String)
    fun setAdvertCallback(callback: IOnAdvertCallback)
    fun handleBlockEvent(eventType: String, delay: Long, callback: IOnBlockAdvertCallback)
    fun unsubscribe(pageId: String)
}
