package com.cytavel.versionupdate.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.versionupdate.entity.UpdateInfo
import com.cytavel.versionupdate.listener.OnDownloadUpdateListener
import com.cytavel.versionupdate.module.downloader.AppUpdateDownLoadManager
import com.cytavel.versionupdate.view.activity.HelloVersionUpdateActivity
import com.cytavel.versionupdate.view.base.BaseDownloadProgressFragment
import java.io.File

/** The default progress dialog: starts the download and hands the result back to the host. */
class DownloadProgressFragment : BaseDownloadProgressFragment() {

    private lateinit var progressBar: ProgressBar
    private lateinit var progressTv: TextView

    override fun getLayoutId(): Int = R.layout.app_update_dialog_progress

    override fun initView(view: View) {
        progressBar = view.findViewById(R.id.progressBar)!!
        progressTv = view.findViewById(R.id.progressTv)!!
    }

    override fun initData(bundle: Bundle?) {
        val info = bundle?.getSerializable(HelloVersionUpdateActivity.KEY_UPDATE_ENTITY) as? UpdateInfo ?: return
        AppUpdateDownLoadManager.getDownLoader().startDownload(info, object : OnDownloadUpdateListener {
            override fun onStartDownload() = onProgress(0)

            override fun onProgress(progress: Int) {
                if (!isAdded) return
                progressBar.progress = progress
                progressTv.text = getString(R.string.app_update_str_progress, progress)
            }

            override fun onDownloadSuccess(file: File) {
                if (isAdded) dismissAllowingStateLoss()
                mDownload?.downloadFinish(file)
            }

            override fun onDownloadFailed() {
                if (isAdded) dismissAllowingStateLoss()
                mDownload?.downloadFail()
            }
        })
    }
}
