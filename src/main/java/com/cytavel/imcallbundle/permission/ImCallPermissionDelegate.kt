/*
 * Requests the call's audio runtime permissions and the draw-over-other-apps permission, and
 * reports the outcome through the nested PermissionCallback. Audio permissions go through
 * AndPermission; the granted and denied permission lists are dropped before the callback is told.
 * Overlay permission is checked on API 23 and up. When it is missing, a two-button dialog either
 * reports denial or opens the system settings page. The settings path never calls the callback, so
 * the caller has to check the permission again itself.
 */
package com.cytavel.imcallbundle.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.ui.widget.HMUIToast
import com.yanzhenjie.permission.AndPermission

object ImCallPermissionDelegate {
    fun requestAudioPermission(context: Context, callback: PermissionCallback?) {
        val recordAudioPermission = "android.permission.RECORD_AUDIO"
        val modifyAudioSettingsPermission = "android.permission.MODIFY_AUDIO_SETTINGS"

        AndPermission.with(context)
            .runtime()
            .permission(recordAudioPermission, modifyAudioSettingsPermission)
            .onGranted { onPermissionGranted(callback, it) }
            .onDenied { onPermissionDenied(callback, it) }
            .start()
    }

    fun requestOverlayPermission(context: Context, callback: PermissionCallback?) {
        // Below API 23, overlay permission is not a runtime setting, so the request counts as
        // granted at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(context)) {
                val dialogBuild = HMUIDialogHelper.Builder02(context)
                    .setMessage("请打开权限")
                    .setTitle("打开悬浮窗权限")
                val cancelBtn = IDialogContentProvider.ButtonParams().apply {
                    this.setText("取消")
                    this.setStyle(1)
                    this.setOnClickListener { onOverlayCancelClick(context, callback, it) }
                }
                val okBtn = IDialogContentProvider.ButtonParams().apply {
                    this.setText("去打开")
                    this.setStyle(0)
                    this.setOnClickListener { openOverlaySettings(context, it) }
                }

                dialogBuild.setButton(cancelBtn)
                    .setButton(okBtn)
                    .build()
                    .show()
            } else {
                callback?.onGranted()
            }
        } else {
            callback?.onGranted()
        }
    }

    private fun onOverlayCancelClick(context: Context, callback: PermissionCallback?, view: View) {
        HMUIDialogHelper.dismissDialog(view)
        HMUIToast.toast(context, "未打开权限，暂不可缩小通话界面")
        callback?.onDenied()
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException; the settings result
     * comes back to that Activity's onActivityResult with request code 0.
     */
    private fun openOverlaySettings(context: Context, view: View) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
        (context as Activity).startActivityForResult(intent, 0)
    }

    private fun onPermissionGranted(callback: PermissionCallback?, list: List<String>) {
        callback?.onGranted()
    }

    private fun onPermissionDenied(callback: PermissionCallback?,list: List<String>) {
        callback?.onDenied()
    }

    interface PermissionCallback {

        fun onGranted()

        fun onDenied()
    }
}
