/*
 * Ensures storage write permission before running a subclass-defined download, and shows a
 * settings prompt when the permission is permanently denied. checkPermissionAndDownload first
 * attaches this object to the context's lifecycle when the context is a LifecycleOwner. It then
 * either calls download directly or requests the permission through AndPermission and calls
 * download once it is granted. The prompt dialog is built lazily once and reused, and on
 * ON_DESTROY it is dismissed and the observer removed.
 */
package com.cytavel.versionupdate.utils

import android.Manifest
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.cytavel.majia.R
import com.cytavel.versionupdate.view.widget.AppUpdateNormalDialog
import com.yanzhenjie.permission.AndPermission

abstract class DownloadChecker(val context: Context) : LifecycleObserver {

    /**
     * Built on the first permanent denial and cached, so later denials reuse the same instance.
     */
    private var permissionDialog: AppUpdateNormalDialog? = null
    private val necessaryPermission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Does nothing for a null or hidden dialog and ignores errors from dismiss.
     */
    private fun dismissSafely(dialog: AppUpdateNormalDialog?) {
        if (dialog == null || !dialog.isShowing) return
        try {
            dialog.dismiss()
        } catch (ignore: Exception) {
        }
    }


    /**
     * Confirm opens the system settings and then dismisses; cancel only dismisses; touches outside
     * the dialog do not close it.
     */
    private fun getDialog(): AppUpdateNormalDialog {
        var dialog: AppUpdateNormalDialog? = permissionDialog
        if (null == dialog) {
            dialog = AppUpdateNormalDialog(context)

            val rootView = LayoutInflater
                .from(dialog.context)
                .inflate(R.layout.dialog_version_update_normal_tips, null)
            rootView.findViewById<TextView>(R.id.titleTv)!!.text =
                rootView.context.getString(R.string.app_update_str_tips_title)
            rootView.findViewById<TextView>(R.id.contentTv)!!.text =
                rootView.context.getString(R.string.app_update_error_download_permission_denied)

            rootView.findViewById<TextView>(R.id.cancelBtn)!!.text =
                rootView.context.getString(R.string.app_update_str_cancel)
            // Copied into vals so the click lambdas capture a non-null reference to the new
            // dialog.
            val cancelDialog = dialog
            rootView.findViewById<TextView>(R.id.cancelBtn)!!.setOnClickListener {
                dismissSafely(cancelDialog)
            }
            rootView.findViewById<TextView>(R.id.confirmBtn)!!.text =
                rootView.context.getString(R.string.app_update_str_confirm)
            val okDailog = dialog
            rootView.findViewById<TextView>(R.id.confirmBtn)!!.setOnClickListener {
                UpdateUtils.openSystemSetting(it.context)
                dismissSafely(okDailog)
            }

            dialog.setContentView(rootView)
            dialog.setCanceledOnTouchOutside(false)
            this.permissionDialog = dialog
        }
        return dialog
    }


    abstract fun download()


    private fun startCheck() {
        // When the permission is already held, download runs immediately with no prompt.
        if (AndPermission.hasPermissions(context, necessaryPermission)) {
            download()
        } else {
            AndPermission.with(context)
                .runtime()
                .permission(necessaryPermission)
                .onGranted {
                    download()
                }
                .onDenied {
                    // A denial that can still be asked again does nothing; only an always-denied
                    // permission shows the prompt, and never twice at once.
                    if (AndPermission.hasAlwaysDeniedPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        val dialog = getDialog()
                        if (!dialog.isShowing) {
                            dialog.show()
                        }
                    }
                }
                .start()
        }
    }

    /**
     * The observer is added before the check so that ON_DESTROY can dismiss a prompt shown later;
     * a context that is not a LifecycleOwner gets no automatic cleanup.
     */
    fun checkPermissionAndDownload() {
        ((context as? LifecycleOwner)?.lifecycle)?.apply {
            addObserver(this@DownloadChecker)
        }
        startCheck()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        dismissSafely(permissionDialog)

        ((context as? LifecycleOwner)?.lifecycle)?.apply {
            removeObserver(this@DownloadChecker)
        }
    }
}
