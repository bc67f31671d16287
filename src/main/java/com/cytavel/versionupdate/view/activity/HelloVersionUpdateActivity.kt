/*
 * Runs the in-app update flow for the UpdateInfo passed in its start intent. It first shows an
 * update dialog fragment, which is either the custom one from InitDataHolder or the default. When
 * that dialog calls startDownload through IDownload, the activity checks Wi-Fi and storage
 * permission. It then either hands the download to the shared downloader and closes, or shows a
 * progress fragment. Results come back through downloadFail and downloadFinish, which re-show the
 * same dialog instance. updateInfo must be read in onCreate before any dialog or download step,
 * because every later step puts it into fragment arguments.
 */
package com.cytavel.versionupdate.view.activity

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.majia.R
import com.cytavel.versionupdate.entity.UpdateInfo
import com.cytavel.versionupdate.init.InitDataHolder
import com.cytavel.versionupdate.init.config.AppUpdateConfig
import com.cytavel.versionupdate.listener.IDownload
import com.cytavel.versionupdate.listener.OnDownloadUpdateListener
import com.cytavel.versionupdate.module.downloader.AppUpdateDownLoadManager
import com.cytavel.versionupdate.utils.UpdateUtils
import com.cytavel.versionupdate.view.base.BaseDialogFragment
import com.cytavel.versionupdate.view.base.BaseDownloadProgressFragment
import com.cytavel.versionupdate.view.fragment.DownloadProgressFragment
import com.cytavel.versionupdate.view.fragment.UpdateDialogFragment
import com.cytavel.versionupdate.view.widget.AppUpdateNormalDialog
import com.yanzhenjie.permission.AndPermission
import java.io.File

/**
 * Implements IDownload so its fragments can call back into it to start a download and to report
 * failure or completion.
 */
class HelloVersionUpdateActivity : AppCompatActivity(), IDownload {

    companion object {
        const val KEY_UPDATE_ENTITY = "key_update_entity"
        const val KEY_UPDATE_DOWNLOAD_FINISH = "key_update_download_finish"
        const val KEY_UPDATE_DOWNLOAD_FILE_PATH = "key_update_download_file_path"

        @JvmStatic
        fun openActivity(context: Context,updateInfo:UpdateInfo) {
              val intent=Intent(context, HelloVersionUpdateActivity::class.java)
            // NEW_TASK lets this be started from a non-Activity context, such as an application
            // context or a service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(KEY_UPDATE_ENTITY, updateInfo)
            context.startActivity(intent)
        }

    }

    private var downloadProgressFragment: BaseDownloadProgressFragment? = null
    private var updateDialogFragment: BaseDialogFragment? = null
    private var updateInfo: UpdateInfo? = null
    /**
     * Only this permission is requested before a download, and only this one is checked for
     * permanent denial.
     */
    private val necessaryPermission = arrayOf(WRITE_EXTERNAL_STORAGE)
    /**
     * Read once when the activity is constructed, so later config changes do not reach an instance
     * that already exists.
     */
    private val appConfig: AppUpdateConfig = InitDataHolder.appConfig

    /**
     * Built on first use. Each label uses the configured text, or the string resource when that
     * text is null. Confirm runs the permission check and download before dismissing.
     */
    private val wifiDialog: AppUpdateNormalDialog by lazy {
        AppUpdateNormalDialog(this).apply {
            val view = LayoutInflater.from(this@HelloVersionUpdateActivity)
                .inflate(R.layout.dialog_version_update_normal_tips, null)
            view.findViewById<TextView>(R.id.titleTv)!!.text =
                appConfig.textConfig.wifiTipsTitleText ?: getString(R.string.app_update_str_tips_title)
            view.findViewById<TextView>(R.id.contentTv)!!.text =
                appConfig.textConfig.wifiTipsContentText ?: getString(R.string.app_update_str_wifi_tips)
            view.findViewById<TextView>(R.id.cancelBtn)!!.text =
                appConfig.textConfig.wifiTipsCancelBtnText ?: getString(R.string.app_update_str_cancel)
            view.findViewById<TextView>(R.id.cancelBtn)!!.setOnClickListener {
                dismiss()
            }
            view.findViewById<TextView>(R.id.confirmBtn)!!.text =
                appConfig.textConfig.wifiTipsConfirmBtnText ?: getString(R.string.app_update_str_confirm)
            view.findViewById<TextView>(R.id.confirmBtn)!!.setOnClickListener {
                checkPermissionAndDownload()
                dismiss()
            }

            setContentView(view)
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Shown only after the storage permission has been permanently denied. Confirm sends the user
     * to system settings, because the runtime prompt can no longer appear.
     */
    private val permissionDialog: AppUpdateNormalDialog by lazy {
        AppUpdateNormalDialog(this).apply {
            val view = LayoutInflater.from(this@HelloVersionUpdateActivity)
                .inflate(R.layout.dialog_version_update_normal_tips, null)
            view.findViewById<TextView>(R.id.titleTv)!!.text =
                getString(R.string.app_update_str_tips_title)
            view.findViewById<TextView>(R.id.contentTv)!!.text =
                getString(R.string.app_update_error_download_permission_denied)
            view.findViewById<TextView>(R.id.cancelBtn)!!.text =
                getString(R.string.app_update_str_cancel)
            view.findViewById<TextView>(R.id.cancelBtn)!!.setOnClickListener {
                dismiss()
            }
            view.findViewById<TextView>(R.id.confirmBtn)!!.text =
                getString(R.string.app_update_str_confirm)
            view.findViewById<TextView>(R.id.confirmBtn)!!.setOnClickListener {
                UpdateUtils.openSystemSetting(it.context)
                dismiss()
            }

            setContentView(view)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(UpdateUtils.getContextCustom(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null cast throws if the extra is absent, so the activity must be started with
        // KEY_UPDATE_ENTITY set, as openActivity does.
        updateInfo = intent.getSerializableExtra(KEY_UPDATE_ENTITY) as UpdateInfo
        // After recreation the fragment manager has already restored the update dialog.
        updateDialogFragment = savedInstanceState?.let { findRestoredUpdateDialog() }
        // Returning here keeps a second dialog from being stacked on the one the fragment manager
        // restored.
        if (updateDialogFragment != null) return
        // When a showStatusListener is configured, it decides between showing the dialog and
        // closing. Without one, the dialog is shown at once.
        val customShow = InitDataHolder.defaultUpdateUIConfig.showStatusListener
        customShow?.showCallback(
            agreeCallback = {
                //同意可以在内部弹出相应的弹窗提示
                showDialog()
            },
            disAgreeCallback = {
                finishActivity()
            }
        ) ?: showDialog()
    }

    /**
     * During a forced update, back is swallowed and the activity stays. A non-forced update or a
     * missing updateInfo falls through to normal back handling.
     */
    override fun onBackPressed() {
        updateInfo?.let {
            if (!it.isForce) {
                super.onBackPressed()
            }
        } ?: super.onBackPressed()
    }

    /**
     * Matches by exact class, either the configured custom dialog's class or UpdateDialogFragment.
     * The first match is returned, and null is returned when none is attached.
     */
    private fun findRestoredUpdateDialog(): BaseDialogFragment? {
        val dialogClass = InitDataHolder.customUIConfig.updateDialogFragment?.javaClass
            ?: UpdateDialogFragment::class.java
        return supportFragmentManager.fragments
            .filterIsInstance<BaseDialogFragment>()
            .firstOrNull { it.javaClass == dialogClass }
    }

    /**
     * @description 显示更新提示Dialog
     */
    private fun showDialog() {
        // A configured custom dialog is a single instance held in InitDataHolder, so this reuses
        // that same object on every call.
        updateDialogFragment =
            InitDataHolder.customUIConfig.updateDialogFragment ?: UpdateDialogFragment()
        updateDialogFragment?.apply {
            val bundle = Bundle()
            bundle.putSerializable(KEY_UPDATE_ENTITY, updateInfo)
            arguments = bundle
        }
        updateDialogFragment?.show(supportFragmentManager)
    }

    /**
     * @description 开始下载
     */
    override fun startDownload() {
        // Off Wi-Fi with isWifiOnly set, the user must confirm in wifiDialog first. In every other
        // case the permission check starts right away.
        if (!UpdateUtils.checkWifi(this)) {
            if (appConfig.isWifiOnly) {
                if (!wifiDialog.isShowing) {
                    wifiDialog.show()
                }
            } else {
                checkPermissionAndDownload()
            }
        } else {
            checkPermissionAndDownload()
        }
    }

    /**
     * @description 权限检查和下载
     */
    private fun checkPermissionAndDownload() {
        // If the permission is already held, the download starts with no prompt. A plain denial
        // does nothing. Only an "always denied" result shows permissionDialog.
        if (!AndPermission.hasPermissions(this, necessaryPermission)) {
            AndPermission.with(this)
                .runtime()
                .permission(necessaryPermission)
                .onGranted { download() }
                .onDenied {
                    if (AndPermission.hasAlwaysDeniedPermission(
                            this,
                            WRITE_EXTERNAL_STORAGE
                        )
                    ) {
                        if (!permissionDialog.isShowing) {
                            permissionDialog.show()
                        }
                    }
                }
                .start()
        } else {
            download()
        }
    }

    /**
     * @description 关闭Activity
     */
    private fun finishActivity() {
        // The progress fragment's onDestroy is called directly before finish().
        downloadProgressFragment?.onDestroy()
        finish()
    }

    /**
     * @description 开始下载
     */
    @Suppress("DEPRECATION")
    private fun download() {
        // Chooses the mode. A background download is used only when the config allows it and the
        // update is not forced. For example, isBackgroundDownload=true with isForce=true still
        // shows the progress fragment.
        updateDialogFragment?.dismiss()
        updateInfo?.let {
            if (appConfig.isBackgroundDownload && !it.isForce) {
                startBackgroundDownload(it)
                // Closes right after handing off, so the background download runs without this
                // screen.
                finishActivity()
            } else {
                // As with the dialog, a configured custom progress fragment is a shared instance,
                // and the default is created fresh.
                downloadProgressFragment = InitDataHolder.customUIConfig.downloadProgressFragment
                    ?: DownloadProgressFragment()
                downloadProgressFragment?.apply {
                    val bundle = Bundle()
                    bundle.putSerializable(KEY_UPDATE_ENTITY, updateInfo)
                    arguments = bundle
                }
                downloadProgressFragment?.apply {
                    // The isAdded guard keeps an already attached instance from being shown a
                    // second time.
                    if (!isAdded) {
                        show(supportFragmentManager)
                    }
                }
            }
        }
    }

    /**
     * @description 开始后台下载
     */
    private fun startBackgroundDownload(updateInfo: UpdateInfo) {
        // The downloader comes from AppUpdateDownLoadManager, and the listener passed to it does
        // not touch this activity.
        val downloader = AppUpdateDownLoadManager.getDownLoader()
        downloader.startDownload(updateInfo, object : OnDownloadUpdateListener {

            override fun onStartDownload() {
            }

            override fun onProgress(progress: Int) {
            }

            override fun onDownloadSuccess(file: File) {
            }

            override fun onDownloadFailed() {
            }
        })
    }


    /**
     * Brings back the update dialog so the user can retry. This does nothing if no dialog was ever
     * created, or if the dialog is still attached.
     */
    override fun downloadFail() {
        if (updateDialogFragment != null) {
            if (updateDialogFragment?.isAdded != true)
                updateDialogFragment?.show(supportFragmentManager)
        }
    }

    override fun downloadFinish(file: File) {
        // Replaces the dialog's whole arguments bundle. It adds the finish flag "0" and the file
        // path, and puts the entity back so the dialog still has the update details.
        updateDialogFragment?.apply {
            val bundle = Bundle()
            bundle.putString(KEY_UPDATE_DOWNLOAD_FINISH, "0")
            bundle.putString(KEY_UPDATE_DOWNLOAD_FILE_PATH, file.path)
            bundle.putSerializable(KEY_UPDATE_ENTITY, updateInfo)
            arguments = bundle
        }
        // Shows the dialog only when it is not already attached. An attached dialog keeps its
        // current view and receives only the new arguments.
        if (updateDialogFragment?.isAdded != true)
            updateDialogFragment?.show(supportFragmentManager)

    }

}
