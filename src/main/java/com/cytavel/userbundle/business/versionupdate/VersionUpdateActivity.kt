package com.cytavel.userbundle.business.versionupdate

import android.content.Context
import com.cytavel.atlas.business.scheme.HostSchemeService
import com.cytavel.atlas.net.AppNetClient
import com.cytavel.bundlelibrary.support.dialogpriority.DialogPriorityShowUtil
import com.cytavel.bundlelibrary.support.dialogpriority.PriorityDialogTask
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.versionupdate.model.api.VersionCheckRequest
import com.cytavel.userbundle.business.versionupdate.model.entity.VersionCheckResult
import com.cytavel.versionupdate.entity.UpdateInfo
import com.cytavel.versionupdate.view.activity.HelloVersionUpdateActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The app's update check at start: asks the platform for the newest version and, when it is newer than this
 * one and runs on this Android, opens the version-update screen.
 */
class VersionUpdateActivity {
    companion object {
        private const val DIALOG_PRIORITY = 2500

        /** [showLatest] is kept for callers that tell the user when there is nothing new. */
        @JvmStatic
        fun checkVersion(context: Context, showLatest: Boolean) = fetch(context) { open(context, it) }

        /** Like [checkVersion], but the update screen waits its turn among the home page's dialogs. */
        @JvmStatic
        fun checkVersionForHomeDialog(context: Context, showLatest: Boolean) = fetch(context) { info ->
            DialogPriorityShowUtil.addTask(context, DIALOG_PRIORITY, object : PriorityDialogTask {
                override fun show() {
                    open(context, info)
                    DialogPriorityShowUtil.finishTask(this)
                }
            })
        }

        private fun open(context: Context, info: UpdateInfo) = HelloVersionUpdateActivity.openActivity(context, info)

        private fun fetch(context: Context, onNewer: (UpdateInfo) -> Unit) {
            val current = AppUtils.getVersionName(context)
            val request = VersionCheckRequest().setAppVersion(current).setSourceId(AppUtils.getSourceId(context)).setSystemCode("12")
            AppNetClient.getService(HostSchemeService::class.java).checkVersion(request)
                .enqueue(object : Callback<HiResponse<VersionCheckResult>> {
                    override fun onResponse(call: Call<HiResponse<VersionCheckResult>>, response: Response<HiResponse<VersionCheckResult>>) {
                        val result = response.body()?.takeIf { it.isSuccess }?.data ?: return
                        if (result.version.isNullOrEmpty() || AppUtils.compareVersion(result.version, current) <= 0) return
                        if (android.os.Build.VERSION.SDK_INT < result.androidMinSdkVersion) return
                        onNewer(UpdateInfo(result.url, result.version, result.content, result.forceUpdate))
                    }

                    override fun onFailure(call: Call<HiResponse<VersionCheckResult>>, t: Throwable) {
                    }
                })
        }
    }
}
