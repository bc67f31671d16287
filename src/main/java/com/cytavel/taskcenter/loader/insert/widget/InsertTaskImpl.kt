/*
 * Shows a task's media view in a bottom dialog and reports show, dismiss and reject events.
 * process() asks the current TaskResult for its media, detaches the media view from any old
 * parent, builds the dialog on first use, makes DSL clicks dismiss it and then shows it. The show
 * callback notifies both the registered listener and the result adapter. reject() never touches
 * the dialog and reports straight to both. updateResult swaps the result used by later calls.
 */
package com.cytavel.taskcenter.loader.insert.widget

import android.content.Context
import android.view.View
import com.cytavel.taskcenter.ext.log
import com.cytavel.taskcenter.ext.removeFromParent
import com.cytavel.taskcenter.loader.insert.listener.IOnInsertListener
import com.cytavel.taskcenter.loader.listener.TaskResult
import com.cytavel.taskcenter.loader.widget.DSLContainer
import com.cytavel.taskcenter.loader.widget.IDSLMediaListener

class InsertTaskImpl(
        private var result: TaskResult,
        private val context: Context
) : IInsertTask {

    private var dialog: TaskCenterDialog? = null

    private var listener: IOnInsertListener? = null

    private fun initDialog(view: View) {
        this.dialog = TaskCenterDialog.newInstance(view)
    }

    override fun isShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    override fun process() {
        // A second call while the dialog is up returns early, so only one dialog is shown at a
        // time.
        if (isShowing()) {
            log("已经存在一个任务组件弹窗!")
            return
        }
        log("process")
        // A null media ends the call without showing or rejecting anything.
        val media = result.obtainMedia(context) ?: return
        val view = media.getMediaView()
        // A view can have only one parent, so it is detached before the dialog's container adds
        // it.
        view.removeFromParent()
        if (dialog == null) {
            initDialog(view)
        }
        if (media is IDSLMediaListener) {
            media.registerDSLClickListener(object : DSLContainer.OnDslClickListener{
                override fun onDslClick(url: String) {
                    log("dsl click >> $url")
                    // Every DSL click, including the close link, closes the dialog.
                    dialog?.dismiss()
                }
            })
        }
        dialog?.apply {
            setOnShowListener {
                listener?.onShow()
                result.getResultAdapter().notifyShow()
                log("dialog showing ....")
            }
            setOnDismissListener {
                log("dialog dismiss ...")
                listener?.onDismiss()
            }
            show()
        }
    }

    override fun reject(code: Int, message: String?) {
        log("dialog reject ....")
        listener?.onReject()
        result.getResultAdapter().notifyReject(code, message)
    }

    override fun setOnInsertListener(listener: IOnInsertListener) {
        this.listener = listener
    }

    fun updateResult(result: TaskResult) {
        this.result = result
    }
}
