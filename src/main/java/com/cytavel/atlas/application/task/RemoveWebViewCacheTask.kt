/*
 * Clears WebView data once per install, as a high-priority startup task. run reads a boolean from
 * the sp_hello_bike_app preferences. When the boolean is unset, run calls
 * Abi64WebViewCompat.clearWebViewData and then sets it, so later launches do nothing. The nested
 * object wipes the Chromium WebView preferences and recursively deletes the GPU cache directory
 * under the app's data directory.
 */
package com.cytavel.atlas.application.task

import android.content.Context
import android.os.Build
import com.cytavel.atlas.utils.UserConfigUtils
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.startup.TaskDispatcher
import com.cytavel.startup.task.Task
import com.cytavel.startup.v2.task.inter.ITaskPriority
import com.cytavel.startup.v2.task.inter.Priority
import java.io.File

/**
 * 删除 webview 数据（只执行一次）
 */
class RemoveWebViewCacheTask : Task(), ITaskPriority {

    private fun hasDeletedWebViewCache(): Boolean {
        return TaskDispatcher.getApplication().getSharedPreferences("sp_hello_bike_app", Context.MODE_PRIVATE)
                .getBoolean(HAS_DELETED_WEBVIEW_CACHE, false)
    }

    private fun setDeletedWebViewCache() {
        TaskDispatcher.getApplication().getSharedPreferences("sp_hello_bike_app", Context.MODE_PRIVATE).edit()
                .putBoolean(HAS_DELETED_WEBVIEW_CACHE, true).apply()
    }

    override fun run() {
        // 满足该用户配置时不清理，只记录为已处理
        if (UserConfigUtils.shouldKeepWebViewData(TaskDispatcher.getApplication())) {
            // Once the flag is set, later launches skip clearing even if this user config stops
            // holding.
            setDeletedWebViewCache()
            return
        }
        if (!hasDeletedWebViewCache()) {
            Abi64WebViewCompat.clearWebViewData()
            // The flag is set even when clearWebViewData returned early on old devices or caught
            // an exception, so the clear is not retried.
            setDeletedWebViewCache()
        }
    }

    override fun getPriority(): Priority {
        return Priority.High
    }

    companion object {
        private const val HAS_DELETED_WEBVIEW_CACHE = "hasDeletedWebViewCache"
    }

    object Abi64WebViewCompat {
        private const val chromiumPrefsName = "WebViewChromiumPrefs"
        private const val webViewDirName = "app_webview"
        private const val gpuCacheDirName = "GPUCache"

        fun clearWebViewData() {
            //7.0 以下直接返回
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return
            }
            try {
                val context = TaskDispatcher.getApplication()
                val chromium = context
                    .getSharedPreferences(chromiumPrefsName, Context.MODE_PRIVATE)
                chromium.edit().clear().apply()
                delete(
                    File(
                        context.dataDir.toString() + File.separator + webViewDirName + File.separator + gpuCacheDirName
                    )
                )
            } catch (e: Exception) {
                logError(e.message)
            }
        }

        private fun delete(file: File) {
            // Children are deleted first because File.delete fails on a non-empty directory. The
            // result of every deletion, including the directory's own, is logged.
            if (file.isDirectory) {
                for (fileEach in file.listFiles()) {
                    delete(fileEach)
                }
            }
            val isSuccessDelete = file.delete()
            logError("delete isSuccessDelete: $isSuccessDelete fileName: $file")
        }

        private fun logError(message: String?) {
            Logger.e("Abi64WebViewCompat", message)
        }
    }

}
