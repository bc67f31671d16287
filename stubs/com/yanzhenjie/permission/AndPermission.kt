/* Stands in for AndPermission (com.yanzhenjie:permission, not on Maven Central): runtime-permission
 * requests. Without the system prompt here, a request is granted when the app already holds every
 * permission asked for, else denied. */
package com.yanzhenjie.permission

import android.content.Context
import android.content.pm.PackageManager

object AndPermission {

    @JvmStatic
    fun hasPermissions(context: Context, vararg permissions: String): Boolean =
        permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    @JvmStatic
    fun with(context: Context) = Options(context)

    class Options(private val context: Context) {
        fun runtime() = Request(context)
    }

    /** The app's system settings page; the comeback runs once it is started. */
    class Setting(private val context: Context) {
        private var comeback: (() -> Unit)? = null
        fun onComeback(action: () -> Unit) = apply { comeback = action }
        fun start() {
            val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", context.packageName, null))
            if (context !is android.app.Activity) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            comeback?.invoke()
        }
    }

    class Request(private val context: Context) {
        private val permissions = ArrayList<String>()
        private var granted: ((List<String>) -> Unit)? = null
        private var denied: ((List<String>) -> Unit)? = null

        fun setting() = Setting(context)
        fun permission(vararg names: String) = apply { permissions.addAll(names) }
        fun onGranted(action: (List<String>) -> Unit) = apply { granted = action }
        fun onDenied(action: (List<String>) -> Unit) = apply { denied = action }
        fun rationale(rationale: (Context, List<String>, RequestExecutor) -> Unit) = this

        fun start() {
            val missing = permissions.filter { !hasPermissions(context, it) }
            if (missing.isEmpty()) granted?.invoke(permissions) else denied?.invoke(missing)
        }
    }
}
