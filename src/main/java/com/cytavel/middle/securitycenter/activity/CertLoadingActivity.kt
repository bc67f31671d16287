/*
 * Shows a waiting screen while the video for a plate number uploads, with a per-second countdown
 * that can end in a timeout result. onCreate reads the file path, plate number, wait time and
 * retry interval from the intent. It then starts the upload through VideoUploadingVm, observes the
 * view model's result LiveData and caches the file path under a per-user, per-plate key. The first
 * of two events wins: a finished upload result or the countdown reaching zero. Either one blanks
 * the cached path and opens CertResultActivity. Leaving early goes through a confirm dialog that
 * also deletes the video file and posts CertFinishEvent.
 */
package com.cytavel.middle.securitycenter.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.component.cache.HelloCache
import com.cytavel.component.cache.contract.HelloCacheDataSpace
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.entity.CertFinishEvent
import com.cytavel.middle.securitycenter.util.buildConfirmDialog
import com.cytavel.middle.securitycenter.vm.VideoUploadingVm
import java.io.File
import org.greenrobot.eventbus.EventBus

/**
 * 视频上传等待页，倒计时并等待上传结果
 */
class CertLoadingActivity : BaseActivity() {

    /**
     * Intent extra keys and their defaults; a caller that passes a wait time of 0 or less turns
     * the countdown off.
     */
    companion object {
        //等待超时时间，默认10s
        const val DEFAULT_WAIT_TIME = 10

        //间隔时间，默认3
        const val DEFAULT_INTERVAL_TIME = 3L

        const val EXTRA_FILE_PATH = "filePath"
        const val EXTRA_WAIT_TIME = "waitTime"
        const val EXTRA_INTERVAL_TIME = "intervalTime"
        const val EXTRA_PLATE_NUM = "plateNum"
    }

    /**
     * 车牌号
     */
    private var plateNum: String? = null

    /**
     * 文件路径
     */
    private var filePath: String? = null

    /**
     * 退出确认弹窗
     */
    private var exitDialog: Dialog? = null
    /**
     * Handler on the thread that creates the activity; it drives the countdown ticks and the
     * deferred finish in openResult.
     */
    private val handler = Handler()
    /**
     * Remaining seconds shown on screen; countdownTask decrements it after each tick.
     */
    private var waitTime = DEFAULT_WAIT_TIME
    /**
     * Only passed on to the view model as retryInterval.
     */
    private var intervalTime = DEFAULT_INTERVAL_TIME

    /**
     * 视频上传的ViewModel
     */
    private val uploadingVmLazy = lazy {
        ViewModelProviders.of(this).get(VideoUploadingVm::class.java)
    }

    private val uploadingVm by uploadingVmLazy

    override fun getContentView() = R.layout.activity_cert_loading

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.sc_common_color_000000)
                .fitsSystemWindows(true).init()
        filePath = intent.getStringExtra(EXTRA_FILE_PATH)
        plateNum = intent.getStringExtra(EXTRA_PLATE_NUM)
        waitTime = intent.getIntExtra(EXTRA_WAIT_TIME, DEFAULT_WAIT_TIME)
        intervalTime = intent.getLongExtra(EXTRA_INTERVAL_TIME, DEFAULT_INTERVAL_TIME)
        //如果没有文件路径、车牌号，则返回
        if (filePath.isNullOrEmpty() || plateNum.isNullOrEmpty()) {
            finish()
            return
        }
        startUpload()
        initCloseButton()
        observeUploadResult()
        //缓存地址
        saveUploadCache()
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        exitDialog?.also {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        exitDialog = null
        // Removing the queued tick keeps it from updating views or opening a result after the
        // activity is destroyed.
        stopTimer()
        ImmersionBar.with(this).destroy()
    }

    /**
     * Blanks the cached path by writing an empty string under the key saveUploadCache uses, and
     * deletes the video file when clearFile is true. It does nothing if the user id, plate number
     * or path is missing. openResult passes false, and the exit dialog passes true.
     */
    private fun clearUploadCache(clearFile: Boolean) {
        val userId = DBAccessor.getInstance().getUserDBAccessor()?.getUserId()
        if (userId.isNullOrEmpty() || plateNum.isNullOrEmpty() || filePath.isNullOrEmpty()) {
            return
        }
        // Key is the user id, an underscore and the MD5 of the plate number; user id 42 gives
        // "42_" followed by the hash, so each user and plate pair has one entry.
        val cacheKey = userId + "_" + MD5Utils.md5(plateNum)
        HelloCache.putString(cacheKey, HelloCacheDataSpace.HelloCacheDataSpaceRiskControl, "")
        if (clearFile) {
            val file = File(filePath)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Keeps the video file but clears its cached path, then starts CertResultActivity with the
     * outcome, title and code. finish is posted to the handler, so it runs after the current
     * observer or countdown callback returns.
     */
    private fun openResult(success: Boolean, title: String?, code: String?) {
        clearUploadCache(false)
        Intent().apply {
            setClass(this@CertLoadingActivity, CertResultActivity::class.java)
            putExtra(CertResultActivity.EXTRA_SUCCESS, success)
            putExtra(CertResultActivity.EXTRA_TITLE, title)
            putExtra(CertResultActivity.EXTRA_CODE, code)
        }.also {
            startActivity(it)
        }
        handler.post {
            finish()
        }
    }

    /**
     * A wait time above zero starts the countdown at once; otherwise the title shows a no-timeout
     * tip and only the upload result can close the screen.
     */
    private fun startUpload() {
        if (waitTime > 0) {
            handler.post(countdownTask)
        } else {
            findViewById<TextView>(R.id.cert_title_txt).text = getString(R.string.sc_cert_upload_no_timeout_tip)
        }
        uploadingVm.also {
            //传入间隔时间
            it.retryInterval = intervalTime
            // The !! rely on the onCreate guard that finished the activity when either value was
            // null or empty.
            it.uploadFile(this, filePath!!, plateNum!!)
        }
    }

    private fun initCloseButton() {
        findViewById<ImageView>(R.id.cert_close_iv).setOnClickListener {
            showExitDialog()
        }
    }

    private fun observeUploadResult() {
        uploadingVm.resultLiveData.observe(this, Observer {
            // Results with isFinish false are ignored; a finished one opens the result page and
            // cancels any pending tick so no timeout result follows.
            if (it.isFinish) {
                openResult(it.isSuccess, it.message, it.code)
                stopTimer()
            }
        })
    }

    /**
     * Each run shows the remaining seconds, reposts itself one second later while waitTime is
     * above zero, then decrements. With waitTime 10 it shows 10, 9 and so on down to 0. The run
     * that shows 0 does not repost; it marks the view model as uploading and opens a failure
     * result with code 997, about ten seconds after the start.
     */
    private val countdownTask = object : Runnable {
        override fun run() {
            findViewById<TextView>(R.id.cert_title_txt).text = "上传中请等待（${waitTime}s）..."
            if (waitTime > 0) {
                handler.postDelayed(this, 1000)
            }else{
                uploadingVm.isUploading = true
                openResult(false, getString(R.string.sc_cert_upload_timeout), "997")
            }
            waitTime--
        }
    }

    /**
     * Drops any queued countdown tick; called when a finished result arrives and in onDestroy.
     */
    private fun stopTimer() {
        handler.removeCallbacks(countdownTask)
    }

    private fun showExitDialog() {
        // Built once and reused. The confirm listener deletes both the cached path and the video
        // file, posts CertFinishEvent with false and code 999, and finishes.
        if (exitDialog == null) {
            exitDialog = buildConfirmDialog(
                    getString(R.string.sc_cert_exit_dialog_title),
                    getString(R.string.sc_cert_exit_dialog_msg),
                    getString(R.string.sc_common_dialog_cancel),
                    getString(R.string.sc_common_dialog_confirm),
                    true,
                    null,
                    View.OnClickListener {
                        //移除缓存、地址
                        clearUploadCache(true)
                        EventBus.getDefault().post(CertFinishEvent(false, "999"))
                        finish()
                    })
        }
        if (!exitDialog!!.isShowing) {
            exitDialog!!.show()
        }
    }

    /**
     * Records the file path under the same key that clearUploadCache blanks; skipped when no user
     * id is available.
     */
    private fun saveUploadCache() {
        val userId = DBAccessor.getInstance().getUserDBAccessor()?.getUserId()
        if (userId.isNullOrEmpty() || plateNum.isNullOrEmpty() || filePath.isNullOrEmpty()) {
            return
        }
        //缓存当前地址
        val cacheKey = userId + "_" + MD5Utils.md5(plateNum)
        HelloCache.putString(cacheKey, HelloCacheDataSpace.HelloCacheDataSpaceRiskControl, filePath!!)
    }
}
