/*
 * Implements the user-protocol service. Both public checks ask the server whether the agreement
 * has changed, and they differ only in the forced flag they pass on. The request is sent only when
 * the stored user token is not empty. ProtocolChangeObserver handles the response and receives
 * this instance; the companion's showProtocolDialog lets module code reach the private dialog
 * builder. The dialog offers a link to read the text, a disagree button that only shows a toast
 * and keeps the dialog open, and an agree button that posts a confirmation with guid and
 * startTime.
 */
package com.cytavel.userbundle.remote.service.userprotocol

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.View
import com.cytavel.bundlelibrary.support.dialogpriority.DialogPriorityShowUtil
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.user.service.services.userprotocol.IUserProtocolService
import com.cytavel.userbundle.business.userprotocol.ProtocolService
import com.cytavel.userbundle.business.userprotocol.model.api.ProtocolChangeAction
import com.cytavel.userbundle.business.userprotocol.model.api.ProtocolConfirmAction
import com.cytavel.userbundle.net.UserNetClient
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * des:   合规相关 服务实现
 */
internal class UserProtocolServiceImpl : IUserProtocolService {

    override fun checkProtocolUpdate(activity: Activity) {
        checkUserProtocol(activity, false)
    }

    override fun forceCheckProtocolUpdate(activity: Activity) {
        checkUserProtocol(activity, true)
    }

    /**
     * 本地数据为空时不再请求协议变更
     */
    private fun hasCachedProtocol(): Boolean {
        // The check reads the stored user token; an empty token means the change request is
        // skipped.
        return !TextUtils.isEmpty(DBAccessor.getInstance().getUserAccessor().getToken())
    }

    private fun checkUserProtocol(activity: Activity, forced: Boolean) {
        requestProtocolChange(activity, forced)
    }


    private fun requestProtocolChange(activity: Activity, forced: Boolean) {
        if (hasCachedProtocol()) {
            UserNetClient.create(ProtocolService::class.java)
                    .getProtocolChange(ProtocolChangeAction())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ProtocolChangeObserver(activity, this, forced))
        }
    }

    /**
     * Sends guid and startTime back to the server; the open dialog and the activity go to
     * ProtocolConfirmInfoObserver.
     */
    private fun requestProtocolConfirm(activity: Activity, guid: String, startTime: String, dialog: Dialog) {
        UserNetClient.create(ProtocolService::class.java)
                .confirmProtocol(ProtocolConfirmAction(guid, startTime))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProtocolConfirmInfoObserver(activity, dialog))
    }

    private fun showProtocolUpdateDialog(activity: Activity,
                                         title: String,
                                         url: String,
                                         guid: String,
                                         startTime: String,
                                         content: String,
                                         forced: Boolean
    ) {
        val builder = HMUIDialogHelper.Builder05(activity)
                .setTitle(title)
                .setMessage(activity.getString(R.string.app_user_protocol_title))
                .setButtons(activity.getString(R.string.app_user_protocol_read), content) {
                    WebStarter.with(activity).url(url).start()
                }

        val disagreeButton = IDialogContentProvider.ButtonParams()
        disagreeButton.setText(activity.getString(R.string.app_user_protocol_disagree))
        disagreeButton.setButtonStyle(1)
        // With auto-dismiss off and a click that only shows a toast, disagreeing leaves the dialog
        // on screen.
        disagreeButton.setAutoDismiss(false)
        disagreeButton.setOnClickListener(View.OnClickListener {
            HMUIToast.toast(activity, activity.getString(R.string.app_user_protocol_disagree_toast))
        })
        val agreeButton = IDialogContentProvider.ButtonParams()
        agreeButton.setText(activity.getString(R.string.app_user_protocol_agree))
        agreeButton.setButtonStyle(0)
        agreeButton.setOnClickListener(View.OnClickListener { v ->
            requestProtocolConfirm(activity, guid, startTime, HMUIDialogHelper.getDialog(v) as Dialog)
        })
        builder.setButton(disagreeButton)
        builder.setButton(agreeButton)
        val dialog = builder.build()
        // Outside touches and the Back key do not close the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        //通过 弹窗优先级来弹出这个弹窗
        val task = ProtocolUpdateDialogTask(dialog, forced, activity)
        // DialogPriorityShowUtil shows the dialog and receives the task with the value 2500; the
        // listener is set first so that dismissing the dialog removes that task again.
        dialog.setOnDismissListener { DialogPriorityShowUtil.removeTask(task) }
        DialogPriorityShowUtil.addTask(activity, 2500, task)
    }

    companion object {

        /**
         * JvmStatic internal entry point that forwards to the private showProtocolUpdateDialog of
         * the given instance.
         */
        @JvmStatic
        internal fun showProtocolDialog(impl: UserProtocolServiceImpl,
                                        activity: Activity,
                                        title: String,
                                        url: String,
                                        guid: String,
                                        startTime: String,
                                        content: String,
                                        forced: Boolean
        ) {
            impl.showProtocolUpdateDialog(activity, title, url, guid, startTime, content, forced)
        }
    }
}
