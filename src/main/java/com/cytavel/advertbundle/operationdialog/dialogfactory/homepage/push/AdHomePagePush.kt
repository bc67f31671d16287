/*
 * Loads home-page push entries from the network and lets AdPushManager pick one entry. That entry
 * is turned into an ActionPush top banner, and the result is reported through LoadDialogCallBack.
 * Tapping the banner records a click event, opens the entry's web page and dismisses the banner.
 * If Advert is disabled at tap time, pendingJump is set and the ON_RESUME handler repeats the jump
 * once Advert becomes enabled. When the banner is really shown, an exposure event is recorded and
 * the entry's guid is passed to AdPushManager.saveTip.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.advertbundle.Advert
import com.cytavel.advertbundle.netapi.client.AdvertNetClient
import com.cytavel.advertbundle.netapi.service.AdRequestService
import com.cytavel.advertbundle.operationdialog.LoadDialogCallBack
import com.cytavel.advertbundle.operationdialog.basedialog.OperationDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.api.HomePagePushRequest
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.entity.PushInfo
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.entity.cache.AdPushManager
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.view.ActionPush
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.view.PushChangedListener
import com.cytavel.advertbundle.ubt.UbtModel
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.networking.http.core.parseWhithError
import com.cytavel.ui.util.NoDoubleClickListener
import kotlinx.coroutines.launch

class AdHomePagePush(context: Context) : OperationDialog(context) {

    /**
     * The selected entry, shared by the tap handler, the show listener and onResume; it stays null
     * until applyPushList picks one.
     */
    private var pushInfo: PushInfo? = null

    /**
     * Set when a tap happens while Advert is disabled; cleared only in onResume.
     */
    private var pendingJump = false

    /**
     * Tracking parameters shared by the exposure and click events; they are refilled for each
     * selected push.
     */
    private val actionInfo: HashMap<String, String> by lazy { HashMap<String, String>() }

    /**
     * Built once; init attaches the view and the change listener, and applyPushList later adds the
     * content of each push before create().
     */
    private val pushBuilder = ActionPush.Builder(context)

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.ad_pop_top_push, null) as View
        view.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // No jump when the URL is null or empty, or when canJump is null or false.
                if (pushInfo?.jumpUrl.isNullOrEmpty() || pushInfo?.canJump != true) return

                // Records whether Advert was disabled at tap time; jumpWeb is still called below,
                // and onResume repeats it later if needed.
                pendingJump = !Advert.isEnabled()

                addClickBtnEvent(ubtModel.modelId, actionInfo)

                Advert.jumpWeb(context, WebStarter.create(context).url(pushInfo?.jumpUrl ?: ""))

                actionPush?.dismiss()
            }

        })
        pushBuilder.setView(view)
        pushBuilder.setPushChangedListener(object : PushChangedListener {
                    override fun realShow() {
                        addModelExposeEvent(actionInfo)
                        AdPushManager.saveTip(pushInfo?.guid)
                    }

                    override fun realDismiss() {
                    }

                })
    }

    /**
     * An empty or null list and a null selection from AdPushManager both fail with code 101.
     */
    private fun applyPushList(arrayList: ArrayList<PushInfo>?, callBack: LoadDialogCallBack?) {
        if (arrayList.isNullOrEmpty()) {
            callBack?.onLoadFailed(101, "未获取到活动信息！")
            return
        }
        pushInfo = AdPushManager.getPushInfo(arrayList)
        if (pushInfo == null) {
            callBack?.onLoadFailed(101, "未获取到活动信息！")
            return
        }
        // Cleared first so that no keys from an earlier push remain.
        actionInfo.clear()
        actionInfo["activity_name"] = pushInfo?.activityTitle ?: ""
        actionInfo["activity_id"] = pushInfo?.guid ?: ""
        pushInfo?.let {
            actionPush = pushBuilder.setActivityPic(it.activityPic)
                    .setMainTitle(it.mainTitle)
                    .setSubTitle(it.subTitle)
                    .setCanJump(it.canJump)
                    .setShowtime(5000)
                    .create()
        }
        // Success is reported only after actionPush has been rebuilt for the chosen entry.
        callBack?.onLoadSuccess(this)
    }

    override fun loadDialog(callBack: LoadDialogCallBack?) {
        HiLogger.i("${ubtModel.modelDesc}-------${ubtPage?.pageName}")
        // The request runs in coroutineSupport, so the callback fires later from that coroutine.
        coroutineSupport.launch {
            val response = AdvertNetClient.getPlatformService(AdRequestService::class.java)
                    .loadHomePagePush(HomePagePushRequest()).parseWhithError()
            if (response.isSuccess) {
                // A null data list reaches applyPushList and ends in its failure path.
                applyPushList(response.data as ArrayList<PushInfo>?, callBack)
            } else if (response.isApiFailed) {
                callBack?.onLoadFailed(response.code, response.msg)
            }
        }
    }

    override fun createUbtModel(): UbtModel {
        return UbtModel("home_push", "首页端内push")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(){
        // The flag is cleared before the jump, so the jump happens at most once per pending tap; a
        // null URL only clears the flag.
        if(pendingJump && Advert.isEnabled()){
            pendingJump = false
            pushInfo?.jumpUrl?.let {
                Advert.jumpWeb(context, WebStarter.create(context).url(it))
            }
        }
    }

}
