/*
 * Shows a disclaimer screen and reports the user's choice through a Callback. The static start
 * method stores the callback in the companion and passes guid, title, content, business and
 * navigation type as intent extras. onCreate reads those extras back and wires up the three
 * buttons. Agreeing sends an agree request for the guid, and only its success calls onAgree and
 * closes the screen. Disagree and the back icon call onDisagree and close at once. Page view and
 * exit are logged in onResume and onStop.
 */
package com.cytavel.map.navigator.protocol

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.cytavel.majia.R
import com.cytavel.map.navigator.init.InitDataHolder
import com.cytavel.map.navigator.net.NaviNetClient
import com.cytavel.map.navigator.net.NaviService
import com.cytavel.map.navigator.protocol.model.api.AgreeProtocolRequest
import com.cytavel.map.navigator.utils.ToastManager
import com.cytavel.networking.http.core.callback.ApiObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ProtocolActivity : Activity() {

    companion object {

        const val PAGE_NAME = "navigation.disclaimer.page"

        /**
         * This is held statically and shared by all instances, so each start call replaces it.
         * onDestroy clears it.
         */
        internal var callback: Callback? = null

        fun start(
            context: Context,
            guid: String,
            title: String?,
            content: String,
            businessType: Int,
            businessName: String,
            naviType: String,
            callback: Callback? = null
        ) {
            val intent = Intent(context, ProtocolActivity::class.java)
            ProtocolActivity.callback = callback
            intent.putExtra("guid", guid)
            intent.putExtra("title", title)
            intent.putExtra("content", content)
            intent.putExtra("businessType", businessType)
            intent.putExtra("businessName", businessName)
            intent.putExtra("naviType", naviType)
            // This flag lets the screen be started from a context that is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    var guid = ""

    /**
     * Stays at -1 when the intent has no businessType extra.
     */
    var businessType = -1

    var businessName: String? = ""

    var naviType = ""

    open fun onReady() {
        // 扩展点
    }

    /**
     * The empty override swallows the system back key, so the screen closes only through the
     * agree, disagree or back-icon paths.
     */
    override fun onBackPressed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)
        setupStatusBar()
        // A missing guid becomes an empty string, and that value is sent by onAgreeClick.
        guid = intent.getStringExtra("guid") ?: ""
        findViewById<TextView>(R.id.tvContent).text = intent.getStringExtra("content")
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        businessType = intent.getIntExtra("businessType", -1)
        businessName = intent.getStringExtra("businessName")
        naviType = intent.getStringExtra("naviType") ?: ""

        findViewById<TextView>(R.id.tvDisAgree).setOnClickListener { onDisagreeClick(it) }
        findViewById<TextView>(R.id.tvAgree).setOnClickListener { onAgreeClick(it) }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackClick(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        callback = null
    }

    override fun onResume() {
        super.onResume()
        InitDataHolder.getHolder().getUbtLogManager()?.logEvent(
            PAGE_NAME,
            "platform", "navigation_type", naviType
        )
    }

    override fun onStop() {
        super.onStop()
        InitDataHolder.getHolder().getUbtLogManager()?.logPageExit(
            PAGE_NAME,
            "platform", "navigation_type", naviType
        )
    }

    private fun onDisagreeClick(v: View) {
        InitDataHolder.getHolder().getUbtLogManager()?.logEvent("disagree.disclaimer", "platform", PAGE_NAME)
        callback?.onDisagree()
        finish()
    }

    private fun onAgreeClick(v: View) {
        InitDataHolder.getHolder().getUbtLogManager()?.logEvent("agree.disclaimer", "platform", PAGE_NAME)
        // The request runs on the io scheduler and the result arrives on the main thread, so the
        // callback and finish run on the UI thread.
        NaviNetClient.create(NaviService::class.java)
            .agreeProtocol(
                AgreeProtocolRequest().apply {
                    protocolGuid = guid
                }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<Any>() {
                override fun onApiSuccess(data: Any) {
                    callback?.onAgree()
                    finish()
                }

                // On failure the activity stays open after the toast, so the user can tap agree
                // again.
                override fun onApiFailed(code: Int, msg: String) {
                    ToastManager.showToast(this@ProtocolActivity,"")
                }
            })
    }

    /**
     * The back icon is treated the same as disagreeing.
     */
    private fun onBackClick(v: View) {
        callback?.onDisagree()
        finish()
    }

    private fun setupStatusBar() {
        try {
            // Only on API 23 and above, where light status bar icons exist. Any exception is
            // printed and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                //设置状态栏底色
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.statusBarColor = getColor(R.color.navi_color_w)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives the user's decision: onAgree after a successful agree request, and onDisagree for
     * the disagree button or back icon.
     */
    interface Callback {

        fun onAgree()

        fun onDisagree()
    }
}
