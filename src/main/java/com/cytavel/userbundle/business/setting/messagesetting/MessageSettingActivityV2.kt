/*
 * Shows the message notification settings page. init records a page-show event, builds a list
 * whose header is the push view and whose rows come from the adapter, and then asks the presenter
 * to load settings, which arrive through showModels. The loaded groups are kept in capsuleModels.
 * refreshStatuses rewrites them when the header dialog is confirmed, and saveAndFinish reads them
 * to build the result. Three exits go through saveAndFinish, which sets RESULT_OK before
 * finishing: the top-bar back button, the system back key, and a resume with notifications off.
 */
package com.cytavel.userbundle.business.setting.messagesetting

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.majia.R
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.setting.messagesetting.adapter.MessageSettingAdapter
import com.cytavel.userbundle.business.setting.messagesetting.helper.MessageSettingTrackHelper
import com.cytavel.userbundle.business.setting.messagesetting.model.CapsuleMessageSettingsModel
import com.cytavel.userbundle.business.setting.messagesetting.model.UserCapsuleMessageSettingsModel
import com.cytavel.userbundle.business.setting.messagesetting.presenter.MessageSettingPresenter
import com.cytavel.userbundle.business.setting.messagesetting.presenter.MessageSettingPresenterImpl
import com.cytavel.userbundle.business.setting.messagesetting.widget.MessageNotificationDialogView
import com.cytavel.userbundle.business.setting.messagesetting.widget.MessagePushViewV2
import com.cytavel.userbundle.utils.NotificationUtils

class MessageSettingActivityV2 : BaseBackActivity(), MessageSettingPresenter.View{
    companion object {
        @JvmStatic
        fun start(context: Activity){
            // The page is launched for a result with request code 2, so the calling Activity
            // receives the JSON extra built in saveAndFinish through its onActivityResult.
            context.startActivityForResult(Intent(context, MessageSettingActivityV2::class.java), 2)
        }
    }

    private var recyclerView:RecyclerView ?=null
    private var pushView: MessagePushViewV2 ?=null
    private var adapter: MessageSettingAdapter ?= null

    /**
     * Created on first access, which is the loadMessageSettings call at the end of init.
     */
    private val presenter by lazy {
        MessageSettingPresenterImpl(this, this)
    }

    /**
     * Holds the last non-empty list passed to showModels. It stays null until then, and while it
     * is null saving adds no extra.
     */
    private var capsuleModels: List<UserCapsuleMessageSettingsModel> ?= null

    override fun getContentView(): Int {
        return R.layout.user_activity_message_setting
    }

    /**
     * initViews runs before loading so that adapter is non-null when showModels passes the data
     * on; otherwise the null-safe call would drop the data.
     */
    override fun init() {
        super.init()
        MessageSettingTrackHelper.trackPageShow()
        initViews()
        presenter.loadMessageSettings()
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    private fun initViews() {
        recyclerView = findViewById(R.id.message_setting_rv)
        pushView = MessagePushViewV2(this)
        adapter = MessageSettingAdapter(this)
        // Confirming in the header's dialog resets all switches through refreshStatuses and shows
        // a toast. Cancelling does nothing here, because the push view already dismisses the
        // dialog.
        pushView?.setCallback(object : MessageNotificationDialogView.OnClickCallback {
            override fun onClickConfirm() {
                refreshStatuses()
                HMUIToast.toast(this@MessageSettingActivityV2, resources.getString(R.string.user_message_save_important_toast_text))
            }

            override fun onClickCancel() {
            }
        })
        adapter?.setHeaderView(pushView)

        val layoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter

        val topBar = findViewById<TopBar?>(R.id.top_bar)
        topBar?.setOnLeftClickListener {
            saveAndFinish()
        }
    }

    override fun showModels(models: List<UserCapsuleMessageSettingsModel>?) {
        // A null or empty result is ignored, which leaves any earlier list and adapter data in
        // place.
        if(models == null || models.isEmpty()){
            return
        }
        capsuleModels = models
        adapter?.setNewData(capsuleModels)
    }

    // Closes every switch of the groups that are not important and opens all others
    private fun refreshStatuses(){
        capsuleModels?.forEach {
            if(it.isNotImportant) {
                it.capsuleGroup?.forEach { item -> item.setStatusClose() }
            } else {
                it.capsuleGroup?.forEach { item -> item.setStatusOpen() }
            }
        }
        // The list is passed again so the adapter redraws the rows with the changed statuses.
        adapter?.setNewData(capsuleModels)
    }

    fun onEmpty(){
    }

    // Returns the closed settings to the caller as JSON and closes the page
    private fun saveAndFinish(){
        val intent = Intent()
        val gson = Gson()
        capsuleModels?.let {
            val capsuleMessageSettingList = mutableListOf<CapsuleMessageSettingsModel>()
            for (item in it) {
                // Closed items are collected across all groups. For example, if one group has two
                // items with one closed and another group has one closed item, the list holds
                // those two items.
                item.capsuleGroup?.filter { it.isStatusClose }?.let { cg -> capsuleMessageSettingList.addAll(cg) }
            }
            // When capsuleModels is null this extra is never added, yet RESULT_OK is still
            // returned with an empty intent.
            intent.putExtra("UserCapsuleMessageSettings", gson.toJson(capsuleMessageSettingList))
        }
        setResult(Activity.RESULT_OK, intent)
        MessageSettingTrackHelper.trackPageExit()
        finish()
    }

    override fun onBackPressed() {
        saveAndFinish()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the reference to the header view when the page is destroyed.
        pushView?.let {
            pushView = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after init, so the page closes with the
        // current result whenever NotificationUtils reports notifications as disabled.
        if (!NotificationUtils.isNotificationEnabled(this)){
            saveAndFinish()
        }
    }
}
