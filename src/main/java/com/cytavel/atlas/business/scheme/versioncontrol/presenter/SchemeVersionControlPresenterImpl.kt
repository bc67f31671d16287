/*
 * Checks the server for the latest app version when the user confirms the update prompt. If the
 * device meets that version's minimum Android level, it starts an APK download, and it then
 * finishes the view. Construction records a page-view event. updateVersion records a click, runs
 * the request in the presenter's coroutine scope and passes a successful result to
 * handleVersionCheckResult.
 */
package com.cytavel.atlas.business.scheme.versioncontrol.presenter

import android.content.Context
import com.cytavel.atlas.business.scheme.HostSchemeService
import com.cytavel.atlas.net.AppNetClient
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.versionupdate.command.DownloadFileCommandImpl
import com.cytavel.userbundle.business.versionupdate.model.api.VersionCheckRequest
import com.cytavel.userbundle.business.versionupdate.model.entity.VersionCheckResult
import kotlinx.coroutines.launch

class SchemeVersionControlPresenterImpl(context: Context, val view: SchemeVersionControlPresenter.View) : AbstractPresenter(context, view), SchemeVersionControlPresenter {

    init {
        UbtUtil.addPlatformPageView("APP_活动触发_版本更新弹窗")
    }

    override fun updateVersion() {
        UbtUtil.addPlatformClickBtn("APP_活动触发_版本更新弹窗", "APP_活动触发_版本更新弹窗_立即更新", null)
        coroutine.launch {
            val service = AppNetClient.getService(HostSchemeService::class.java)
            val request = VersionCheckRequest()
                    .setAppVersion(AppUtils.getVersionName(context))
                    .setSourceId(AppUtils.getSourceId(context))
                    .setSystemCode("12")
            // Suspends until the response arrives; the finish below runs whether or not the check
            // succeeded, so the screen closes in both cases.
            val checkUpdateResult = service.checkVersion(request).await(this@SchemeVersionControlPresenterImpl)
            if (checkUpdateResult.isSuccess) {
                val checkResult = checkUpdateResult.data as VersionCheckResult
                handleVersionCheckResult(checkResult)
            }
            view.finish()
        }
    }

    private fun handleVersionCheckResult(result: VersionCheckResult) {
        // For example, with a minimum of 26, a device at level 29 downloads, while a device at
        // level 24 only gets the low-version toast.
        if (android.os.Build.VERSION.SDK_INT >= result.androidMinSdkVersion) {
            HMUIToast.toast(context, context.getString(R.string.version_update_new_version_downloading))
            val downloadTitle = context.getString(com.bun.miitmdid.R.string.app_name) + result.version
            val versionContent = context.getString(R.string.user_str_msg_downloading)
            // A version of 3.1.0 gives the file name ExampleApp__3.1.0.apk and appends 3.1.0 to
            // the app name for the download title.
            val apkName = "ExampleApp__" + result.version + ".apk"
            val apkUrl = result.url
            // Given the application context rather than the activity, which the view finishes
            // right after this returns.
            val versionUpdateCommand = DownloadFileCommandImpl(context.applicationContext, downloadTitle, versionContent, apkName, apkUrl)
            versionUpdateCommand.execute()
        } else {
            HMUIToast.toast(context, context.getString(R.string.version_update_low_version_tips))
        }
    }
}
