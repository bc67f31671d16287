/*
 * A full-screen, transparent bridge screen reads task, scene, sub-scene and platform values,
 * builds an AdSlot from them and starts a reward task with it. The values come either from
 * explicit extras or from a deep link's query string. Both companion builders write the same four
 * extras that init() reads back, so the keys must stay in step. A loading dialog shows while the
 * task runs, and a reward result or a failure dismisses it and closes the screen. Dismissing the
 * dialog by any route also finishes the activity, and destroy() is called on the task from both
 * finish() and onDestroy().
 */
package com.cytavel.rewardad.bridge

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.majia.R
import com.cytavel.rewardad.AdSlot
import com.cytavel.rewardad.RewardAd
import com.cytavel.rewardad.ext.printLog
import com.cytavel.rewardad.presenter.IOnRewardTaskListener
import com.cytavel.rewardad.presenter.IRewardTask
import com.cytavel.ui.app.dialog.HMUILoadingDialog

class RewardAdLoaderActivity : BaseActivity() {

    companion object {
        private const val EXTRA_TASK_CODE = "taskCode"
        private const val EXTRA_SCENE_NAME_EN = "sceneNameEn"
        private const val EXTRA_SUB_SCENE_NAME_EN = "subSceneNameEn"
        private const val EXTRA_PLATFORM = "platform"

        /**
         * This is an exact string match, so a path with a trailing slash or extra segments returns
         * false.
         */
        fun isRewardVideoPath(path: String): Boolean = "/reward_ad/reward_video" == path

        fun newIntent(
            context: Context,
            sceneNameEn: String,
            subSceneNameEn: String,
            taskCode: String,
            platform: String
        ): Intent {
            return Intent(context, RewardAdLoaderActivity::class.java).apply {
                putExtra(EXTRA_TASK_CODE, taskCode)
                putExtra(EXTRA_SCENE_NAME_EN, sceneNameEn)
                putExtra(EXTRA_SUB_SCENE_NAME_EN, subSceneNameEn)
                putExtra(EXTRA_PLATFORM, platform)
            }
        }

        /**
         * Returns null when the incoming intent has no data URI. A missing query parameter becomes
         * an empty string, so ?taskCode=a7 yields taskCode a7 and an empty scene, sub-scene and
         * platform.
         */
        fun buildIntentFromUri(context: Context, intent: Intent): Intent? {
            return intent.data?.run {
                val outUrl = this
                val taskCode = outUrl.getQueryParameter(EXTRA_TASK_CODE) ?: ""
                val sceneNameEn = outUrl.getQueryParameter(EXTRA_SCENE_NAME_EN) ?: ""
                val subSceneNameEn = outUrl.getQueryParameter(EXTRA_SUB_SCENE_NAME_EN) ?: ""
                val platform = outUrl.getQueryParameter(EXTRA_PLATFORM) ?: ""
                Intent(context, RewardAdLoaderActivity::class.java).apply {
                    putExtra(EXTRA_TASK_CODE, taskCode)
                    putExtra(EXTRA_SCENE_NAME_EN, sceneNameEn)
                    putExtra(EXTRA_SUB_SCENE_NAME_EN, subSceneNameEn)
                    putExtra(EXTRA_PLATFORM, platform)
                }
            }
        }
    }

    /**
     * The task is created when the activity object is constructed, before onCreate, and this
     * activity is passed to it.
     */
    private val rewardTask: IRewardTask = RewardAd.createRewardTask(this)

    override fun getContentView(): Int = R.layout.reward_ad_activity_reward_ad_loader

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(-1, -1)
        ImmersionBar.with(this).run {
            fullScreen(true)
            fitsSystemWindows(false)
            transparentStatusBar()
            keyboardEnable(false)
            init()
        }
        super.onCreate(savedInstanceState)
    }

    override fun init() {
        // Absent extras default to empty strings, matching what AdSlot uses for fields that were
        // never set.
        val taskCode = intent.getStringExtra(EXTRA_TASK_CODE) ?: ""
        val sceneNameEn = intent.getStringExtra(EXTRA_SCENE_NAME_EN) ?: ""
        val subSceneNameEn = intent.getStringExtra(EXTRA_SUB_SCENE_NAME_EN) ?: ""
        val platform = intent.getStringExtra(EXTRA_PLATFORM) ?: ""

        showLoadingDialog()

        val slot = AdSlot.Builder()
            .withTaskCode(taskCode)
            .withSceneNameEn(sceneNameEn)
            .withSubSceneNameEn(subSceneNameEn)
            .withPlatform(platform)
            .build()

        rewardTask.start(
            slot,
            object : IOnRewardTaskListener.OnRewardTaskListenerWrapper() {

                // A result and a failure both close the screen the same way, and the wrapper's own
                // handling runs first through super.
                override fun onRewardResult(isReward: Boolean) {
                    super.onRewardResult(isReward)
                    dismissLoading()
                    finish()
                }

                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    dismissLoading()
                    finish()
                }
            }
        )
    }

    private var loadingDialog: Dialog? = null


    private fun showLoadingDialog() {
        // The dialog is built only once and then reused, so a second call just shows the existing
        // dialog again.
        if (loadingDialog == null) {
            val dialog = HMUILoadingDialog.Builder(this).run {
                withTipWord("加载中...")
                create()
            }
            dialog.run {
                setCancelable(true)
                setCanceledOnTouchOutside(false)
                setOnCancelListener { printLog("RewardAdLoaderActivity >> loading cancel!") }
                // Dismissing the dialog finishes the activity, and a back-press cancel also
                // dismisses the dialog, so cancelling the loading closes the screen too.
                setOnDismissListener {
                    printLog("RewardAdLoaderActivity >> loading dismiss!")
                    this@RewardAdLoaderActivity.finish()
                }
            }
            loadingDialog = dialog
        }
        loadingDialog?.show()
    }

    private fun dismissLoading() {
        loadingDialog?.run {
            dismiss()
        }
    }

    fun onRewardLoaded() = Unit

    override fun finish() {
        @Suppress("DEPRECATION")
        overridePendingTransition(-1, -1)
        super.finish()
        rewardTask.destroy()
    }

    override fun onDestroy() {
        // Dismisses a dialog that is still showing so that it doesn't outlive the activity's
        // window.
        dismissLoading()
        super.onDestroy()
        rewardTask.destroy()
    }
}
