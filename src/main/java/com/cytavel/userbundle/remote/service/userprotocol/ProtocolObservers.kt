package com.cytavel.userbundle.remote.service.userprotocol

import android.app.Activity
import android.app.Dialog
import com.cytavel.bundlelibrary.support.dialogpriority.PriorityDialogTask
import com.cytavel.networking.http.core.callback.ApiObserver
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.userprotocol.model.entity.ProtocolChangeInfo

/** A changed agreement asks the user to agree, through [UserProtocolServiceImpl]'s dialog. */
internal class ProtocolChangeObserver(
    private val activity: Activity,
    private val impl: UserProtocolServiceImpl,
    private val forced: Boolean
) : ApiObserver<ProtocolChangeInfo>() {
    override fun onApiSuccess(data: ProtocolChangeInfo?) {
        if (data == null || data.guid.isNullOrEmpty() || activity.isFinishing) return
        UserProtocolServiceImpl.showProtocolDialog(impl, activity, data.describe.orEmpty(), data.url.orEmpty(),
            data.guid.orEmpty(), data.startTime.orEmpty(), data.name.orEmpty(), forced)
    }
}

/** The agreement is agreed to: the dialog closes; a failure keeps it up and says why. */
internal class ProtocolConfirmInfoObserver(private val activity: Activity, private val dialog: Dialog) : ApiObserver<Any>() {
    override fun onApiSuccess(data: Any?) {
        if (dialog.isShowing) dialog.dismiss()
    }

    override fun onApiFailed(code: Int, msg: String?) {
        if (!msg.isNullOrEmpty()) HMUIToast.toast(activity, msg)
    }
}

/**
 * The update dialog's turn in the start-up dialog queue ([forced]: asked for by a forced check). A
 * page closed before its turn shows nothing and lets the next dialog go.
 */
internal class ProtocolUpdateDialogTask(
    private val dialog: Dialog,
    val forced: Boolean,
    private val activity: Activity
) : PriorityDialogTask {
    override fun show() {
        if (activity.isFinishing || activity.isDestroyed) {
            com.cytavel.bundlelibrary.support.dialogpriority.DialogPriorityShowUtil.finishTask(this)
            return
        }
        dialog.show()
    }
}
