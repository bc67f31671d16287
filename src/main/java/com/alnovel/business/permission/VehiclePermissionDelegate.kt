/*
 * Requests camera or storage runtime permissions through AndPermission and reports the result to a
 * PermissionCallback. Each request records its kind in permissionType before it starts. On denial,
 * a settings dialog is shown with tip text chosen from that kind. Confirming the dialog opens the
 * app's settings, and on return the recorded request runs again. Cancelling the dialog calls
 * onRefused.
 */
package com.alnovel.business.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cytavel.bundlelibrary.permission.AppSettingsDialog
import com.cytavel.majia.R
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.RequestExecutor

class VehiclePermissionDelegate(val context: Context, val permissionCallback: PermissionCallback) {
    /**
     * Kind of the last request started, read by the dialog text and by the re-request after
     * settings. It starts at 0, which matches no request and selects the generic tip.
     */
    private var permissionType: Int = 0
    companion object {
        const val PERMISSION_TYPE_1 = 1

        const val PERMISSION_TYPE_2 = 2

        const val PERMISSION_TYPE_3 = 3

        /**
         * 相机权限
         */
        const val PERMISSION_TYPE_CAMERA = 4

        const val PERMISSION_TYPE_5 = 5

        const val PERMISSION_TYPE_6 = 6

        const val PERMISSION_TYPE_7 = 7

        /**
         * 读写SD卡权限
         */
        const val PERMISSION_TYPE_MEMORY = 8
    }

    /**
     * Only checks the camera permission against the passed context and requests nothing.
     */
    fun hasCameraPermission(context: Context): Boolean {
        return AndPermission.hasPermissions(context, Manifest.permission.CAMERA)
    }

    /**
     * 请求相机权限
     */
    fun requestCameraPermission() {
        // Set before starting so that a later denial dialog and its re-request refer to the
        // camera.
        permissionType = PERMISSION_TYPE_CAMERA
        AndPermission.with(context).runtime().permission(Manifest.permission.CAMERA)
                .onGranted {
                    permissionCallback.onAllowed()
                }
                .onDenied {
                    // A denial never calls onRefused directly; that happens only when the user
                    // cancels the settings dialog.
                    showSettingDialogIfAlive()
                }.rationale { context, _, executor: RequestExecutor ->
                    executor.execute()
                }
                .start()
    }

    /**
     * 请求存储权限
     */
    fun requestStoragePermissions() {
        permissionType = PERMISSION_TYPE_MEMORY
        AndPermission.with(context).runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted {
                    permissionCallback.onAllowed()
                }
                .onDenied {
                    showSettingDialogIfAlive()
                }.rationale { context, permissions, executor: RequestExecutor ->
                    executor.execute()
                }
                .start()
    }

    /**
     * 提示跳转到APP权限设置界面
     */
    private fun showPermissionSettingDialog() {
        // The rationale text depends on permissionType, so this dialog must follow a request that
        // set it.
        AppSettingsDialog.Builder(context)
                .setRationale(getPermissionTips())
                .setTitle(context.getString(R.string.hitch_permission_dialog_title))
                .setPositiveButton(context.getString(R.string.hitch_dialog_confirm))
                .setNegativeButton(context.getString(R.string.hitch_cancel))
                .build()
                .showDialog({
                    dialog, which ->
                    dialog?.dismiss()
                    // Opens this app's system settings screen. On coming back, the same kind of
                    // request runs again and can reopen this dialog if still denied.
                    AndPermission.with(context)
                            .runtime()
                            .setting()
                            .onComeback { requestPendingPermission() }
                            .start()
                }, { dialog, which ->
                    dialog?.dismiss()
                    permissionCallback.onRefused()
                })
    }

    private fun showSettingDialogIfAlive() {
        // Only a finishing Activity skips the dialog; any other context passes.
        if (context !is Activity || !context.isFinishing) {
            (context as? LifecycleOwner)?.lifecycleScope?.launchWhenResumed {
                showPermissionSettingDialog()
            } ?: showPermissionSettingDialog()
        }
    }

    /**
     * 重新请求上次请求的权限
     */
    private fun requestPendingPermission() {
        // Any other type is ignored, so nothing is re-requested.
        when(permissionType) {
            PERMISSION_TYPE_CAMERA -> requestCameraPermission()
            PERMISSION_TYPE_MEMORY -> requestStoragePermissions()
        }
    }

    private fun getPermissionTips(): String {
        return when(permissionType) {
            PERMISSION_TYPE_CAMERA -> context.getString(R.string.hitch_permission_camera_tips)
            PERMISSION_TYPE_MEMORY -> context.getString(R.string.hitch_permission_memory_tips)
            else -> context.getString(R.string.hitch_permission_other_tips)
        }
    }

    interface PermissionCallback {
        fun onAllowed()

        /**
         * The empty default lets callers implement only onAllowed.
         */
        fun onRefused() {}
    }
}
