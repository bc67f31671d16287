/*
 * Loads a red-package operation dialog and tells the listener when the caller may continue, either
 * at once or after a delay. loadWithDelay configures an AdvertDialogHelper with the message's
 * dialog type, optional business info and a fixed UBT page, then loads it with a callback. On
 * success, dispatchDialog wraps the dialog in RedPackageDialogAdapter; on failure, pending is
 * reported. The closed flag, which the timeout sets, makes a dialog that arrives after the delay
 * be dropped instead of delivered.
 */
package com.cytavel.advertbundle.interact.adverts.redpackage

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.cytavel.advertbundle.AdvActivityCenter
import com.cytavel.advertbundle.interact.AdvertParams
import com.cytavel.advertbundle.interact.adverts.IBlockAdvert
import com.cytavel.advertbundle.interact.interfces.IOnAdvertListener
import com.cytavel.advertbundle.model.MsgContentModel
import com.cytavel.advertbundle.operationdialog.AdvertDialogHelper
import com.cytavel.advertbundle.operationdialog.LoadDialogCallBack
import com.cytavel.advertbundle.operationdialog.basedialog.OperationDialog
import com.cytavel.advertbundle.ubt.UbtPage
import com.cytavel.advertbundle.utils.ContextUtils
import java.io.Serializable
import java.lang.ref.WeakReference

class BlockRedPackageAdvert(
    context: Context,
    private val advertParams: AdvertParams,
    private val listener: IOnAdvertListener,
) : IBlockAdvert {

    // use a weak reference holder make sure not to leak the context we don't want the advert leaks activity
    private val contextRef: WeakReference<Context> = WeakReference(context)
    private val listenerRef: WeakReference<IOnAdvertListener> = WeakReference(listener)
    private val handler = Handler(Looper.getMainLooper())
    private var closed = false

    private fun getContext(): Context? {
        return contextRef.get()
    }

    /**
     * Drops the dialog when the context is gone or the timeout has already passed. In the latter
     * case it also clears the timeout state so the next load starts open. Exceptions from the
     * listener are caught and printed.
     */
    private fun dispatchDialog(operationDialog: OperationDialog) {
        val context = getContext() ?: return
        if (!ContextUtils.isContextValid(context)) {
            return
        }
        if (closed) {
            cancelTimeout()
            return
        }
        try {
            listener.onAdvertLoaded(RedPackageDialogAdapter(operationDialog))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Clears closed as well as the pending timeout, so a dialog loaded after this call is
     * delivered again.
     */
    private fun cancelTimeout() {
        closed = false
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Marks the advert closed before reporting success, so a dialog that finishes loading after
     * the delay is discarded in dispatchDialog.
     */
    private fun onTimeout(advert: BlockRedPackageAdvert) {
        advert.closed = true
        val context = advert.getContext()
        if (!ContextUtils.isContextValid(context)) return
        advert.listener.onAdvertResult(AdvActivityCenter.CODE_SUCCESS, "")
    }

    override fun load(model: MsgContentModel) {
        loadWithDelay(model, 0)
    }

    override fun loadWithDelay(model: MsgContentModel, delayMillis: Long) {
        val context = getContext() ?: return
        if (!ContextUtils.isContextValid(context)) {
            return
        }
        // Clears the state of any previous load so its timeout cannot close this one.
        cancelTimeout()
        val callback = object : LoadDialogCallBack {
            // Example: with a 2000 ms delay and a failure at 500 ms, the timeout is cancelled and
            // pending is reported. Falling-bag progress is reported on both failure and success.
            override fun onLoadFailed(code: Int, message: String?) {
                cancelTimeout()
                if (!ContextUtils.isContextValid(getContext())) return
                listener.onAdvertResult(AdvActivityCenter.CODE_PENDING, "")
                AdvActivityCenter.reportFallingBagProgress(model, "")
            }

            override fun onLoadSuccess(operationDialog: OperationDialog) {
                dispatchDialog(operationDialog)
                AdvActivityCenter.reportFallingBagProgress(model, "")
            }
        }
        val builder = AdvertDialogHelper.Builder(context, model.dialogType)
        // Business info is attached under the "businessInfo" key only when it is non-empty, stored
        // through a cast to Serializable.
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
        // With a zero delay, success is reported right after loadDialog is called, without waiting
        // for the dialog.
        if (delayMillis > 0) {
            // 有延时，存在堵塞风险
            handler.postDelayed(Runnable { onTimeout(this) }, delayMillis)
        } else {
            // 无延时，不会堵塞，直接弹出
            listener.onAdvertResult(AdvActivityCenter.CODE_SUCCESS, "")
        }
    }
}
