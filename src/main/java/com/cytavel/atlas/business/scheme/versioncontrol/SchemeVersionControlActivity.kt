/*
 * Prompts the user to update to a newer app version and closes the screen once the prompt is
 * resolved. The prompt is queued as a PriorityDialogTask with DialogPriorityShowUtil rather than
 * shown directly, and that utility drives onShow, onSkip or onDismiss. Cancel closes the screen,
 * while confirm hands off to the presenter's updateVersion, which finishes the view after its
 * version check.
 */
package com.cytavel.atlas.business.scheme.versioncontrol

import android.view.View
import com.cytavel.atlas.business.scheme.versioncontrol.presenter.SchemeVersionControlPresenter
import com.cytavel.atlas.business.scheme.versioncontrol.presenter.SchemeVersionControlPresenterImpl
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.business.view.NoDoubleClickListener
import com.cytavel.bundlelibrary.support.dialogpriority.DialogPriorityShowUtil
import com.cytavel.bundlelibrary.support.dialogpriority.PriorityDialogTask
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIAlertDialog
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import kotlin.Lazy

class SchemeVersionControlActivity : BaseBackActivity(), SchemeVersionControlPresenter.View {

    /**
     * Created on first access, which happens in init through setPresenter; its constructor records
     * the page-view event.
     */
    private val presenterLazy: Lazy<SchemeVersionControlPresenter> = lazy { SchemeVersionControlPresenterImpl(this, this) }
    private val presenter by presenterLazy
    /**
     * Built on first access, which is in showVersionUpdateTipsDialog when the dismiss listener is
     * attached.
     */
    private val tipsDialogLazy = lazy { buildTipsDialog() }
    private val tipsDialog by tipsDialogLazy

    override fun getContentView(): Int = R.layout.app_activity_scheme_version_control

    override fun init() {
        super.init()
        setPresenter(presenter)
        showVersionUpdateTipsDialog()
    }

    override fun onUpdateComplete() {

    }

    private fun showVersionUpdateTipsDialog() {
        val dialogTask = object : PriorityDialogTask {
            // Closes the prompt if it is still up, then finishes the activity in either case.
            override fun onDismiss() {
                if (tipsDialog.isShowing) {
                    tipsDialog.dismiss()
                }
                finish()
            }

            // Called when the prompt is not to be shown; the screen has nothing else to show, so
            // it finishes.
            override fun onSkip() {
                finish()
            }

            override fun onShow() {
                if (!tipsDialog.isShowing) {
                    tipsDialog.show()
                }
            }
        }
        // Attached before the task is queued, so dismissing the dialog, including through
        // onDismiss, reports the task finished to the queue.
        tipsDialog.setOnDismissListener { DialogPriorityShowUtil.finishTask(dialogTask) }
        DialogPriorityShowUtil.addTask(this, 550, dialogTask)
    }

    private fun buildTipsDialog(): HMUIAlertDialog {
        val builder = HMUIDialogHelper.Builder08(this)
        builder.setTitle(getString(R.string.version_update_need_new_version))
        builder.setMessage(getString(R.string.version_update_need_new_version_tips))
        val cancelButtonParams = IDialogContentProvider.ButtonParams()
        cancelButtonParams.setText(getString(R.string.cancel))
        cancelButtonParams.setStyle(1)
        cancelButtonParams.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                UbtUtil.addPlatformClickBtn("APP_活动触发_版本更新弹窗", "APP_活动触发_版本更新弹窗_取消", null)
                HMUIDialogHelper.dismissDialog(view)
                finish()
            }
        })
        builder.addButton(cancelButtonParams)
        val confirmButtonParams = IDialogContentProvider.ButtonParams()
        confirmButtonParams.setText(getString(R.string.version_update_confirm))
        confirmButtonParams.setStyle(0)
        // Unlike cancel, this does not finish the activity here; the presenter finishes the view
        // after the version check returns.
        confirmButtonParams.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                HMUIDialogHelper.dismissDialog(view)
                presenter.updateVersion()
            }
        })
        builder.addButton(confirmButtonParams)
        // Not cancelable, so back or an outside tap cannot close it; only the buttons or the
        // queue's onDismiss close it.
        return builder.build().apply {
            setCancelable(false)
        }
    }
}
