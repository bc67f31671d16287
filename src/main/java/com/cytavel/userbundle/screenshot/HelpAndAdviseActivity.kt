/*
 * Shows a page with two choices for a business type and an optional screenshot path passed in
 * through start(). One choice opens customer service for that business type. The other opens
 * feedback, or opens business selection when the type is 0. Any local broadcast with action
 * "action.commit.suggest.success" closes the page; init registers that receiver last and onDestroy
 * unregisters it.
 */
package com.cytavel.userbundle.screenshot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.majia.R
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.user.service.UserServiceManager
import com.cytavel.userbundle.business.feedback.FeedbackNewActivity
import com.cytavel.userbundle.business.feedback.SelectBusinessActivity
import kotlin.jvm.JvmStatic

class HelpAndAdviseActivity : BaseBackActivity() {

    companion object {
        private val businessTypeKey = "business_type"
        private val imagePathKey = "image_path"
        @JvmStatic
        fun start(context: Context, businessType: Int = 0, imagePath: String? = null) {
            val intent = Intent(context, HelpAndAdviseActivity::class.java)
            intent.putExtra(businessTypeKey, businessType)
            intent.putExtra(imagePathKey, imagePath)
            context.startActivity(intent)
        }
    }

    /**
     * init overwrites this before any click can read it, so after init it is never -1.
     */
    private var businessType: Int = -1 

    private var imagePath: String? = null;

    private lateinit var broadcastReceiver : BroadcastReceiver 

    override fun getContentView(): Int {
        return R.layout.user_activity_help_or_advise
    }

    override fun getTopBarResid(): Int {
        return R.id.topBar
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    override fun init() {
        super.init()
        // A missing extra reads as 0, which sends the advice button to business selection rather
        // than straight to feedback.
        businessType = intent.getIntExtra(businessTypeKey, 0)
        imagePath = intent.getStringExtra(imagePathKey)
        topBar.setOnLeftClickListener { finish() }

        // Close this page once a suggestion has been committed
        broadcastReceiver = object : BroadcastReceiver() {
            // The intent's contents are ignored: any broadcast that matches the registered filter
            // finishes the page.
            override fun onReceive(context: Context?, intent: Intent?) {
                finish()
            }
        }

        findViewById<LinearLayoutCompat>(R.id.helpLayout).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                // Customer service gets the same businessType, so type 0 is passed through
                // unchanged here.
                UserServiceManager.getInstance().customService.openCustomService(this@HelpAndAdviseActivity, businessType)
                UbtUtil.addPlatformClickBtn("APP_求助和建议页", "APP_求助客服")
            }
        })

        findViewById<LinearLayoutCompat>(R.id.adviseLayout).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                // With type 0, for example, the user first picks a business and the image path
                // travels as keyImage; with type 3, FeedbackNewActivity opens directly with an
                // empty string and null in its middle arguments.
                if (businessType == 0) {
                    SelectBusinessActivity.start(this@HelpAndAdviseActivity, keyImage = imagePath)
                } else {
                    FeedbackNewActivity.launch(this@HelpAndAdviseActivity , businessType , "" , null , imagePath)
                }
                UbtUtil.addPlatformClickBtn("APP_求助和建议页", "APP_我有建议")
            }
        })

        // LocalBroadcastManager only delivers broadcasts sent within this process, so only in-app
        // senders of this action can close the page.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(broadcastReceiver , IntentFilter("action.commit.suggest.success"))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    override fun onStart() {
        super.onStart()
        // Tracked in onStart, so the page view is logged again each time the user comes back from
        // customer service or feedback.
        HiUBT.getInstance().track(PageViewEvent("平台", "APP_求助和建议页"))
    }
}
