/*
 * Loads a red-package operation dialog for a message, with no timeout, and passes it to the
 * listener once loaded. load configures an AdvertDialogHelper the same way the blocking
 * red-package variant does and supplies a callback; on success, dispatchDialog wraps the dialog in
 * RedPackageDialogAdapter. Context and listener are held only through weak references, so a
 * delivery is skipped when either has been collected.
 */
package com.cytavel.advertbundle.interact.adverts.redpackage

import android.content.Context
import android.os.Bundle
import com.cytavel.advertbundle.AdvActivityCenter
import com.cytavel.advertbundle.interact.AdvertParams
import com.cytavel.advertbundle.interact.adverts.IAdvert
import com.cytavel.advertbundle.interact.interfces.IOnAdvertListener
import com.cytavel.advertbundle.model.MsgContentModel
import com.cytavel.advertbundle.operationdialog.AdvertDialogHelper
import com.cytavel.advertbundle.operationdialog.LoadDialogCallBack
import com.cytavel.advertbundle.operationdialog.basedialog.OperationDialog
import com.cytavel.advertbundle.ubt.UbtPage
import com.cytavel.advertbundle.utils.ContextUtils
import java.io.Serializable
import java.lang.ref.WeakReference

class RedPackageAdvert(context: Context, private val advertParams: AdvertParams, listener: IOnAdvertListener) :
    IAdvert {

    // use a weak reference holder make sure not to leak the context we don't want the advert leaks activity
    private val contextRef: WeakReference<Context> = WeakReference(context)
    /**
     * The listener is not held strongly here, so the caller must keep it alive for the dialog to
     * be delivered.
     */
    private val listenerRef: WeakReference<IOnAdvertListener> = WeakReference(listener)

    private fun getContext(): Context? {
        return contextRef.get()
    }

    private fun dispatchDialog(operationDialog: OperationDialog) {
        val context = getContext() ?: return
        val listener = getListener() ?: return
        if (!ContextUtils.isContextValid(context)) return
        // Listener exceptions are caught and printed, so the progress report that follows in
        // onLoadSuccess still runs.
        try {
            listener.onAdvertLoaded(RedPackageDialogAdapter(operationDialog))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun getListener(): IOnAdvertListener? = listenerRef.get()

    override fun load(model: MsgContentModel) {
        val context = getContext() ?: return
        if (!ContextUtils.isContextValid(context)) return
        val callback = object : LoadDialogCallBack {
            // A failure reports progress only; the listener gets no result, whereas the blocking
            // variant reports pending.
            override fun onLoadFailed(code: Int, message: String?) {
                AdvActivityCenter.reportFallingBagProgress(model, "")
            }

            override fun onLoadSuccess(operationDialog: OperationDialog) {
                dispatchDialog(operationDialog)
                AdvActivityCenter.reportFallingBagProgress(model, "")
            }
        }
        val builder = AdvertDialogHelper.Builder(context, model.dialogType)
        if (!advertParams.businessInfo.isNullOrEmpty()) {
            builder.setExtras(Bundle().apply {
                putSerializable("businessInfo", advertParams.businessInfo as Serializable)
            })
        }
        builder.setUbtPage(UbtPage("app_home_new", "platform", ""))
        val helper = builder.build()
        helper.setMode(1)
        helper.setContentModel(model)
        helper.loadDialog(callback)
    }
}
