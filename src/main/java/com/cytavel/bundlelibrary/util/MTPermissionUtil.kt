/*
 * Asks for read and write external storage permission in two stages: first an explanation popup,
 * then the runtime request through AndPermission. The caller's Action receives the permission list
 * on grant, on plain denial and when the settings dialog is declined. It receives an empty list
 * when the popup is cancelled. When AndPermission reports the storage permissions as always denied
 * and the context is a live Activity, a dialog offers to open the app settings page.
 */
package com.cytavel.bundlelibrary.util

import android.Manifest
import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.cytavel.bundlelibrary.permission.AppSettingsDialog
import com.cytavel.bundlelibrary.permission.PermissionGrantPopHelper
import com.cytavel.publicbundle.utils.SystemUtils
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

/**
 *    desc   : 权限通用处理类
 */
object MTPermissionUtil {

    /**
     * 请求存储权限
     *
     * @param context
     * @param action
     */
    fun requestStoragePermission(context: Context, action: Action<List<String>>?) {
        PermissionGrantPopHelper.showPermissionPop(context, "存储权限申请", "申请存储权限，用于存储",
            object : PermissionGrantPopHelper.OnPermissionPopCallback {

                // The system request runs only when the popup reports true. A false result leaves
                // action uncalled.
                override fun onGranted(isGranted: Boolean) {
                    if (isGranted) {
                        requestStorage(context, action)
                    }
                }

                override fun requestPermission() {
                    requestStorage(context, action)
                }

                // Cancelling the popup still calls action, with an empty list, unlike a denial,
                // which passes the list AndPermission hands to onDenied.
                override fun requestPermissionCancel() {
                    action?.onAction(arrayListOf<String>())
                }
            })
    }

    private fun requestStorage(context: Context, action: Action<List<String>>?) {
        AndPermission.with(context)
            .runtime()
            .permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onDenied { data ->
                // 被永久拒绝时引导去设置页
                if (AndPermission.hasAlwaysDeniedPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && context is Activity
                ) {
                    // If the Activity is no longer alive, the callback returns here and action is
                    // never invoked.
                    val appTop = ActivityUtils.isActivityAlive(
                        context
                    )
                    if (!appTop) {
                        return@onDenied
                    }
                    try {
                        // If building or showing the dialog throws, the catch below calls action
                        // with the denied list, as in a plain denial.
                        AppSettingsDialog.Builder(context)
                            .setTitle("权限申请")
                            .setRationale("允许启用存储权限 同意后可继续使用")
                            .setPositiveButton("同意")
                            .setNegativeButton("取消")
                            .build()
                            .showDialog({ dialogInterface, i ->
                                SystemUtils.openAppSettings(
                                    context
                                )
                                // Choosing the settings route dismisses the dialog without calling
                                // action. Only the negative button reports the denial.
                                dialogInterface.dismiss()
                            }
                            ) { dialogInterface, i ->
                                dialogInterface.dismiss()
                                if (action != null) {
                                    action.onAction(data)
                                }
                            }


                    } catch (e: Exception) {
                        if (action != null) {
                            action.onAction(data)
                        }
                    }

                } else {
                    if (action != null) {
                        action.onAction(data)
                    }
                }
            }
            .onGranted { data ->
                if (action != null) {
                    action.onAction(data)
                }
            }
            .start()
    }


}
