package com.cytavel.bundlelibrary.permission

import android.Manifest
import android.content.Context
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Setting

/** After a denial: explains what the denied permissions are for and offers the app's settings page. */
object PermissionRationaleHelper {

    private val reasons = linkedMapOf(
        Manifest.permission.ACCESS_FINE_LOCATION to "位置权限已关闭，开启后以便您准确查找周围车辆",
        Manifest.permission.ACCESS_COARSE_LOCATION to "位置权限已关闭，开启后以便您准确查找周围车辆",
        Manifest.permission.CAMERA to "相机权限已关闭，开启后以便您使用拍照功能",
        Manifest.permission.READ_EXTERNAL_STORAGE to "读取存储权限已关闭，开启后以便您使用存储相关功能",
        Manifest.permission.WRITE_EXTERNAL_STORAGE to "写入存储权限已关闭，开启后以便您使用存储相关功能",
        Manifest.permission.READ_PHONE_STATE to "电话权限已关闭，开启后以便获取设备信息"
    )

    @JvmStatic
    fun rationalReason(permissions: List<String>): String =
        permissions.mapNotNull { reasons[it] }.distinct().joinToString("\n")

    /** The settings dialog; on the way back from the settings page [comeback] runs. */
    @JvmStatic
    fun showRationale(context: Context, deniedPermissions: List<String>, comeback: Setting.Action) {
        showPermissionRationale(context, deniedPermissions, { comeback.onAction() }, null, true)
    }

    @JvmStatic
    fun showRationale(context: Context, deniedPermissions: List<String>, onBack: Runnable,
                      listener: OnSettingPermissionListener?, showSetting: Boolean) =
        showPermissionRationale(context, deniedPermissions, { onBack.run() }, listener, showSetting)

    /**
     * With [showSetting] the user is offered the settings page: going there runs [onBack] on return, declining
     * calls [listener]. Without it [onBack] runs at once.
     */
    @JvmStatic
    fun showPermissionRationale(context: Context, deniedPermissions: List<String>, onBack: () -> Unit,
                                listener: OnSettingPermissionListener?, showSetting: Boolean) {
        if (!showSetting) {
            onBack()
            return
        }
        AppSettingsDialog.Builder(context)
            .setTitle("请授权以下该权限")
            .setRationale(rationalReason(deniedPermissions))
            .setPositiveButton("去设置")
            .setNegativeButton("取消")
            .build()
            .showDialog({ dialog, _ ->
                dialog.dismiss()
                AndPermission.with(context).runtime().setting().onComeback { onBack() }.start()
            }) { dialog, _ ->
                dialog.dismiss()
                listener?.onSettingCancel()
            }
    }
}
