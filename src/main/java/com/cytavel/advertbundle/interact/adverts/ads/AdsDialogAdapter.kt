/*
 * Wraps an ad SDK Dialog behind IAdvertDialogAdapter so callers can show it and receive its
 * events. The caller sets the listeners beforehand. Show, interaction results and dismiss results
 * are each forwarded only when the matching listener is set, and are otherwise dropped.
 */
package com.cytavel.advertbundle.interact.adverts.ads

import android.app.Dialog
import android.content.Context
import com.cytavel.ads.adapters.IAdsResponseAdapter
import com.cytavel.advertbundle.interact.interfces.IAdvertDialogAdapter
import com.cytavel.advertbundle.interact.interfces.IDialogDismissResultAdapter
import com.cytavel.advertbundle.interact.interfces.IOnAdvertResultAdapter
import com.cytavel.advertbundle.interact.interfces.IOnDialogInteractiveListener
import com.cytavel.advertbundle.interact.interfces.IOnDialogListener

class AdsDialogAdapter(
    private val dialog: Dialog,
) : IAdvertDialogAdapter {

    private var interactiveListener: IOnDialogInteractiveListener? = null
    private var dialogListener: IOnDialogListener? = null

    override fun show(context: Context) {
        dialog.show()
        // onShow fires right after dialog.show() returns, and only if a dialog listener was set
        // before show was called.
        dialogListener?.onShow()
    }

    override fun setInteractiveListener(listener: IOnDialogInteractiveListener) {
        this.interactiveListener = listener
    }

    override fun setDialogListener(listener: IOnDialogListener) {
        this.dialogListener = listener
    }

    override fun isShowing(): Boolean = dialog.isShowing

    fun dispatchAdResponse(adResponseAdapter: IAdsResponseAdapter) {
        try {
            // The SDK response is passed through unchanged as the result object. Any exception
            // thrown by the listener is caught and printed, so it does not propagate into the
            // caller's ad callback.
            this.interactiveListener?.onInteractiveResult(object : IOnAdvertResultAdapter {
                override fun getResult(): Any? = adResponseAdapter
            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike dispatchAdResponse, this has no catch, so exceptions from the listener propagate to
     * the caller.
     */
    fun notifyDismissResult(dismissResultAdapter: IDialogDismissResultAdapter) {
        this.dialogListener?.onDismiss(dismissResultAdapter)
    }

}
