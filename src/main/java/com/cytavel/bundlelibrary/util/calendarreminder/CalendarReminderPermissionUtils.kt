/*
 * Requests a caller-given set of runtime permissions and reports the outcome through the
 * two-method PermissionCallback. A denial leads to a settings dialog. Choosing settings opens the
 * system permission page and, on return, repeats the whole request. This can keep going until the
 * user grants or picks the negative button, which is the only path that calls onDenied.
 */
package com.cytavel.bundlelibrary.util.calendarreminder

import android.app.Activity
import android.content.Context
import com.cytavel.bundlelibrary.permission.AppSettingsDialog
import com.yanzhenjie.permission.AndPermission

/**
 * 日历提醒 - 权限处理工具类
 */
object CalendarReminderPermissionUtils {

    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }

    /**
     * The rationale step is executed straight away, so nothing is explained before the system
     * prompt. explain is used only by the settings dialog after a denial.
     */
    fun requestPermissions(context: Context, vararg permissions: String, explain: String, callback: PermissionCallback) {
        AndPermission.with(context)
            .runtime()
            .permission(*permissions)
            .onGranted { data -> callback.onGranted() }
            .onDenied { data ->
                // 被拒绝的时候
                showSettingsDialog(context, *permissions, explain = explain, callback = callback)
            }
            .rationale { context, data, executor ->
                executor.execute()
            }
            .start()
    }

    /**
     * Only checks the permission and never requests it.
     */
    fun hasPermission(context: Context, permission: String): Boolean {
        return AndPermission.hasPermissions(context, permission)
    }

    fun showSettingsDialog(context: Context, vararg permissions: String, explain: String, callback: PermissionCallback) {
        // A destroyed or finishing Activity gets no dialog, and the callback is not called at all
        // in that case.
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing) {
                return
            }
        }
        AppSettingsDialog.Builder(context)
            .setRationale(explain)
            .setTitle("暂时无法访问日历功能")
            .setPositiveButton("去设置")
            .setNegativeButton("知道了")
            .build()
            .showDialog({ dialogInterface, i ->
                // 设置
                dialogInterface?.dismiss()
                // onComeback calls requestPermissions again with the same arguments, so a further
                // denial shows this dialog once more.
                AndPermission.with(context)
                    .runtime()
                    .setting()
                    .onComeback {
                        // 用户确认了再次回到应用后，重新申请
                        requestPermissions(context, *permissions, explain = explain, callback = callback)
                    }
                    .start()
            }) { dialogInterface, i ->
                // 知道了
                dialogInterface?.dismiss()
                callback.onDenied()
            }
    }

}
