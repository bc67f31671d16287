package com.alnovel.business.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cytavel.bundlelibrary.permission.AppSettingsDialog
import com.cytavel.majia.R
import com.yanzhenjie.permission.AndPermission

class VehiclePermissionDelegate(val context: Context, val permissionCallback: PermissionCallback) {
    /**
     * Zero until a request runs: tips then fall back to the generic text, and a pending re-request
     * does nothing.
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

    fun hasCameraPermission(context: Context): Boolean {
        return AndPermission.b(context, Manifest.permission.CAMERA)
    }

    /**
     * 请求相机权限
     */
    fun requestCameraPermission() {
        // Set before the request so the settings dialog picks the camera tips and a later
        // re-request repeats the camera request.
        permissionType = PERMISSION_TYPE_CAMERA
        AndPermission.a(context).a().a(Manifest.permission.CAMERA)
                .a {
                    permissionCallback.onAllowed()
                }
                .b {
                    showSettingDialogIfAlive()
                }.a { context, _, executor ->
                    executor.b()
                }
                .F_()
    }

    /**
     * 请求存储权限
     */
    fun requestStoragePermissions() {
        // Set before the request so the dialog shows storage tips and a re-request asks for both
        // storage permissions again.
        permissionType = PERMISSION_TYPE_MEMORY
        AndPermission.a(context).a()
                .a(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .a {
                    permissionCallback.onAllowed()
                }
                .b {
                    showSettingDialogIfAlive()
                }.a { context, permissions, executor ->
                    executor.b()
                }
                .F_()
    }

    /**
     * 提示跳转到APP权限设置界面
     */
    private fun showPermissionSettingDialog() {
        AppSettingsDialog.Builder(context)
                .b(getPermissionTips())
                .a(context.getString(R.string.hitch_permission_dialog_title))
                .c(context.getString(R.string.hitch_dialog_confirm))
                .d(context.getString(R.string.hitch_cancel))
                .a()
                .showDialog({
                    dialog, which ->
                    dialog?.dismiss()
                    AndPermission.a(context)
                            .a()
                            .a()
                            .a { requestPendingPermission() }
                            .b()
                }, { dialog, which ->
                    dialog?.dismiss()
                    // Cancel ends the flow; onAllowed is not called on this path.
                    permissionCallback.onRefused()
                })
    }

    private fun showSettingDialogIfAlive() {
        // A finishing Activity gets no dialog, and no callback fires.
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
        // Only camera and storage can be re-requested; other types do nothing here.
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

        fun onRefused()
    }
}
