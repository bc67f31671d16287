/*
 * Shows one trip order's audio-recording details page and lets the user turn in-trip recording on
 * or off. onCreate reads the order and user extras, subscribes to RecordDetailVm's LiveData
 * streams, wires the switch and links, then asks the view model for the record status, and every
 * later step starts from those observers. A sound auth status of "1" leads to the runtime
 * RECORD_AUDIO request; any other status opens the record authorisation page, whose result comes
 * back through handleActivityResult. Granting the permission or turning the switch on goes back to
 * the view model, and a successful enabled submit starts SCAudioManager recording. The activity
 * listens to SCAudioManager to keep its chronometer and upload notice in step with recording of
 * this order.
 */
package com.cytavel.middle.securitycenter.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cytavel.ads.ext.gone
import com.cytavel.ads.ext.visible
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.business.view.SwitchButton
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.SecurityCenterStarter
import com.cytavel.middle.securitycenter.audiorecord.SCAudioListener
import com.cytavel.middle.securitycenter.audiorecord.SCAudioManager
import com.cytavel.middle.securitycenter.entity.AudioIntent
import com.cytavel.middle.securitycenter.net.result.GetRecordStatusResult
import com.cytavel.middle.securitycenter.net.state.ApiState
import com.cytavel.middle.securitycenter.util.ChronometerFormatFix
import com.cytavel.middle.securitycenter.util.hasRecordPermission
import com.cytavel.middle.securitycenter.util.showBottomUploadComplete
import com.cytavel.middle.securitycenter.util.showConfirmDialog
import com.cytavel.middle.securitycenter.vm.RecordDetailVm
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.ui.widget.HMUIToast
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.RequestExecutor

/**
 * Registered with SCAudioManager in bindListeners and removed in onDestroy, so recording start,
 * stop and upload callbacks reach the page only between those two calls.
 */
class SCTripRecordDetailsActivity : BaseBackActivity(), SCAudioListener {

    /**
     * Order and user context filled from intent extras in onCreate; -1 in the Int fields means the
     * extra was missing.
     */
    private var driverOrderGuid: String? = null
    private var orderGuid: String? = null
    private var userType: Int = -1
    private var orderStatus: Int = -1
    /**
     * Created on first use, which is observeViewModel in onCreate.
     */
    private val detailVm: RecordDetailVm by lazy { ViewModelProviders.of(this).get(RecordDetailVm::class.java) }

    override fun isTintStatusBar(): Boolean = true

    override fun getContentView(): Int {
        return R.layout.activity_sc_trip_record_detail
    }

    /**
     * Shared by onActivityResult and the listener passed to startRecordAuthPage. Only request code
     * 1 is handled, and only a RESULT_OK with resultAuth 1 or 2 counts as allowed; a cancel, null
     * data or any other value leaves the switch as it is.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result = data.getIntExtra("resultAuth", -1)
                    Logger.info("onActivityResult  result=$result")
                    if (result == 1 || result == 2) {
                        //允许监听开关打开
                        if (hasRecordPermission(this)) {
                            findViewById<SwitchButton>(R.id.record_detail_switch).setCheckedNoEvent(true)
                        }
                        requestRecordPermission()
                    }
                }
            }
            else -> { }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userType = intent.getIntExtra("userType", -1)
        orderGuid = intent.getStringExtra("orderGuid")
        driverOrderGuid = intent.getStringExtra("driverOrderGuid")
        orderStatus = intent.getIntExtra("orderStatus", -1)
        // JavaScript is enabled before the authResult observer loads the page body into this
        // WebView.
        findViewById<WebView>(R.id.record_detail_content).settings.javaScriptEnabled = true
        // Observers are attached before the first status query is sent.
        observeViewModel()
        bindListeners()
        // A missing userType extra is sent as "-1".
        detailVm.queryRecordStatus(userType.toString())
        trackPageView()
    }

    private fun observeViewModel() {
        // Each text falls back to its own string resource when the server field is null, and the
        // chronometer is refreshed even when the result itself is null.
        detailVm.authResult().observe(this, Observer { authResult ->
            if (authResult != null) {
                topBar.setTitle(authResult.pageTitle ?: getString(R.string.sc_record_status_detail_title))
                findViewById<TextView>(R.id.record_detail_title).text = authResult.title ?: getString(R.string.sc_record_status_detail_title)
                findViewById<TextView>(R.id.record_detail_subtitle).text = authResult.subTitle ?: getString(R.string.sc_record_status_detail_subtitle)
                findViewById<TextView>(R.id.record_detail_url_desc).text = authResult.urlDesc ?: getString(R.string.sc_record_status_detail_url_desc)

                //加载网页
                this.loadContentUrl(authResult.pageBody)
                // Only the exact string "1" counts as open; null or any other value gives false.
                val soundOpenStatus = authResult.soundOpenStatus == "1"
                this.updateSwitchState(soundOpenStatus)
            }

            //更新计时
            this.updateChronometer()
        })

        // Every API state goes to ApiState.showState for this activity.
        detailVm.apiState().observe(this, Observer { state ->
            ApiState.showState(this@SCTripRecordDetailsActivity, state, null)
        })

        detailVm.recordStatus().observe(this, Observer { recordStatus ->
            this.handleSoundAuthStatus(recordStatus)
        })

        // Four outcomes: success while enabling turns the switch on and tries to record; success
        // while disabling turns it off; failure while enabling stops recording and turns it off;
        // failure while disabling depends on canStop.
        detailVm.submitResult().observe(this, Observer { submitResult ->
            if (submitResult.isSuccess()) {
                if (submitResult.isEnabled()) {
                    findViewById<SwitchButton>(R.id.record_detail_switch).setCheckedNoEvent(true)
                    this.startRecordIfReady()
                } else {
                    findViewById<SwitchButton>(R.id.record_detail_switch).setCheckedNoEvent(false)
                }
            } else if (submitResult.isEnabled()) {
                SCAudioManager.stopRecord(this@SCTripRecordDetailsActivity)
                findViewById<SwitchButton>(R.id.record_detail_switch).setCheckedNoEvent(false)
            } else {
                // When stopping is allowed, recording stops and the switch keeps its off position;
                // otherwise the switch is forced back on and the server message, or a fallback
                // string, is shown.
                if (submitResult.canStop()) {
                    //停止
                    SCAudioManager.stopRecord(this@SCTripRecordDetailsActivity)
                } else {
                    //不能停止，打开开关
                    findViewById<SwitchButton>(R.id.record_detail_switch).setCheckedNoEvent(true)
                    HMUIToast.toastLong(this, submitResult.message() ?: getString(R.string.sc_record_status_detail_can_not_stop))
                }
            }
        })
    }

    /**
     * The rationale callback proceeds straight away, so no explanation is shown before the system
     * prompt. A denial turns the switch off, offers the settings dialog and re-queries the auth
     * status; a grant submits the sound status as on.
     */
    private fun requestRecordPermission() {
        AndPermission.with(this@SCTripRecordDetailsActivity)
                .runtime()
                .permission("android.permission.RECORD_AUDIO")
                .rationale { context: Context, data: List<String>, executor: RequestExecutor ->
                    executor.execute()
                }
                .onDenied { data: List<String> ->
                    this@SCTripRecordDetailsActivity.findViewById<SwitchButton>(R.id.record_detail_switch).setCheckedNoEvent(false)
                    this@SCTripRecordDetailsActivity.showPermissionDialog()
                    detailVm.queryAuthStatus(orderGuid)
                }
                .onGranted { data: List<String> ->
                    detailVm.updateSoundStatus(orderGuid, true)
                }
                .start()
    }

    /**
     * Priority order: active recording of this same order wins even when soundOpenStatus is false;
     * next, an open status counts only with the permission held. For example, soundOpenStatus true
     * without permission falls to the last branch, which turns the switch off and queries the auth
     * status.
     */
    private fun updateSwitchState(soundOpenStatus: Boolean?) {
        if (SCAudioManager.isRecording() && !TextUtils.isEmpty(orderGuid) && orderGuid == SCAudioManager.getCurrentOrderGuid()) {
            findViewById<SwitchButton>(R.id.record_detail_switch).setCheckedNoEvent(true)
        } else if (soundOpenStatus == true && hasRecordPermission(this@SCTripRecordDetailsActivity)) {
            findViewById<SwitchButton>(R.id.record_detail_switch).setCheckedNoEvent(true)
        } else {
            //查询录音权限是否开通
            if (!hasRecordPermission(this@SCTripRecordDetailsActivity)) {
                detailVm.queryAuthStatus(orderGuid)
            }
            findViewById<SwitchButton>(R.id.record_detail_switch).setCheckedNoEvent(false)
        }
    }

    private fun loadContentUrl(pageBody: String?) {
        val url: String
        if (pageBody != null && pageBody.startsWith("http")) {
            url = pageBody
        } else {
            url = OFFLINE_RECORD_URL
        }
        findViewById<WebView>(R.id.record_detail_content).loadUrl(url)
    }

    /**
     * A null status is ignored.
     */
    private fun handleSoundAuthStatus(recordStatus: GetRecordStatusResult?) {
        val result = recordStatus ?: return
        if (result.soundAuthStatus == "1") {
            //录音权限申请
            requestRecordPermission()
        } else {
            // The page's result goes through handleActivityResult, which acts only on request code
            // 1; the switch is turned off until then.
            SecurityCenterStarter.startRecordAuthPage(this, 2, "", this.userType, this.orderGuid, orderStatus,
                    object : SecurityCenterStarter.OnSecurityCenterCompleteListener {
                        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                            handleActivityResult(requestCode, resultCode, data)
                        }

                        override fun onArrival() {
                            //nothing to do
                        }

                        override fun onLost() {
                            //nothing to do
                        }
                    })
            //关闭开关
            findViewById<SwitchButton>(R.id.record_detail_switch).setCheckedNoEvent(false)
        }
    }

    private fun bindListeners() {
        findViewById<TextView>(R.id.record_detail_url_desc).setOnClickListener { view ->
            val url = detailVm.authResult().value?.url
            val newUrl = if (TextUtils.isEmpty(url)) {
                getString(R.string.sc_record_status_detail_url)
            } else {
                url
            }
            this@SCTripRecordDetailsActivity.startActivity(WebStarter.with(this@SCTripRecordDetailsActivity).url(newUrl).buildIntent())
        }
        // Every user toggle is tracked first. Turning on asks the view model to enable recording;
        // turning off only opens a confirm dialog, where one button submits the off status and the
        // other checks the switch again.
        findViewById<SwitchButton>(R.id.record_detail_switch).setOnCheckedChangeListener { buttonView, checked ->
            trackSwitchEvent(checked)
            if (checked) {
                detailVm.enableRecord()
            } else {
                this@SCTripRecordDetailsActivity.showConfirmDialog(
                        getString(R.string.sc_record_status_detail_dialog_title),
                        getString(R.string.sc_record_status_detail_dialog_content),
                        getString(R.string.sc_record_status_detail_dialog_cancel),
                        getString(R.string.sc_record_status_detail_dialog_confirm),
                        false, View.OnClickListener { view ->
                    trackCloseEvent()
                    detailVm.updateSoundStatus(orderGuid, false)
                }, View.OnClickListener { view ->
                    trackContinueEvent()
                    findViewById<SwitchButton>(R.id.record_detail_switch).setCheckedNoEvent(true)
                }
                )


            }

        }
        // The ?. skips the retry handler when the layout has no layoutException view.
        findViewById<ConstraintLayout>(R.id.layoutException)?.setOnClickListener {
            detailVm.queryRecordStatus(userType.toString())
        }

        SCAudioManager.addListener(this)
    }

    /**
     * Starts recording only for a known order in status 50; earlier returns leave the switch as it
     * was.
     */
    private fun startRecordIfReady() {
        if(TextUtils.isEmpty(orderGuid)) {
            return
        }
        if (50 != orderStatus) {
            return
        }
        // orderStatus is already 50 here, so only a missing userType (-1) reaches this branch.
        if (-1 == orderStatus || -1 == userType) {
            Logger.d("startRecord orderGuid=$orderGuid orderStatus=$orderStatus userType=$userType  do nothing")
            findViewById<SwitchButton>(R.id.record_detail_switch).setCheckedNoEvent(false)
            return
        }
        // orderGuid cannot be null here because of the empty check above.
        val audioIntent = AudioIntent(
                orderGuid!!, driverOrderGuid, orderStatus, userType, "1005")
        SCAudioManager.startRecord(this@SCTripRecordDetailsActivity, audioIntent)
    }

    /**
     * The first button has no handler; the other opens the app's permission settings page.
     */
    private fun showPermissionDialog() {
        this.showConfirmDialog(
                getString(R.string.sc_record_audio_permission_title),
                getString(R.string.sc_record_audio_permission_subtitle),
                getString(R.string.sc_record_audio_permission_negative),
                getString(R.string.sc_record_audio_permission_positive),
                true, null, View.OnClickListener {
            // After returning from settings, the request is made again only if the permission is
            // now held, so its onGranted path submits the on status.
            AndPermission.with(this@SCTripRecordDetailsActivity).runtime().setting().onComeback {
                // back from the permission settings page
                if (hasRecordPermission(this@SCTripRecordDetailsActivity)) {
                    requestRecordPermission()
                }
            }.start()
        })
    }

    /**
     * The running timer shows only when SCAudioManager is recording this same order with a known
     * start time; otherwise it is stopped, reset to the start text and hidden. This is called
     * after each authResult and on every record start or stop callback.
     */
    private fun updateChronometer() {
        val currentStartTime = SCAudioManager.getCurrentStartTime()
        val currentOrderGuid = SCAudioManager.getCurrentOrderGuid()
        if (SCAudioManager.isRecording()
                && currentStartTime != null
                && !TextUtils.isEmpty(currentOrderGuid)
                && currentOrderGuid == orderGuid) {
            findViewById<Chronometer>(R.id.view_chronometer).onChronometerTickListener = ChronometerFormatFix()
            // The chronometer counts from the manager's recording start time, not from when the
            // page opened.
            findViewById<Chronometer>(R.id.view_chronometer).base = currentStartTime
            findViewById<Chronometer>(R.id.view_chronometer).start()
            findViewById<LinearLayout>(R.id.layout_audio_recording).visible()
        } else {
            findViewById<Chronometer>(R.id.view_chronometer).stop()
            findViewById<Chronometer>(R.id.view_chronometer).text = getString(R.string.sc_safe_guarantee_start_time)
            findViewById<LinearLayout>(R.id.layout_audio_recording).gone()
        }
    }

    private fun trackPageView() {
        // All tracking events use the page name "Risk_HitchRecordSwitch" and carry the user type
        // as role.
        HiUBT.getInstance().track(PageViewEvent("risk", "Risk_HitchRecordSwitch").apply { putBusinessInfo("role", userType) })
    }

    private fun trackPageViewOut() {
        HiUBT.getInstance().track(PageViewOutEvent("risk", "Risk_HitchRecordSwitch").apply { putBusinessInfo("role", userType) })
    }

    private fun trackSwitchEvent(checked: Boolean) {
        HiUBT.getInstance().track(ClickButtonEvent("risk", "Risk_HitchRecordSwitch", "Risk_HitchRecordSwitch_onandoff").apply {
            // type 1 means the switch was turned on, 2 that it was turned off.
            putBusinessInfo("type", if (checked) 1 else 2)
            putBusinessInfo("role", userType)
        })
    }

    private fun trackCloseEvent() {
        HiUBT.getInstance().track(ClickButtonEvent("risk", "Risk_HitchRecordSwitch", "Risk_HitchRecordSwitch_close").apply {
            putBusinessInfo("role", userType)
        })
    }

    private fun trackContinueEvent() {
        HiUBT.getInstance().track(ClickButtonEvent("risk", "Risk_HitchRecordSwitch", "Risk_HitchRecordSwitch_continue").apply {
            putBusinessInfo("role", userType)
        })
    }

    /**
     * Callbacks for any order refresh the chronometer; updateChronometer itself checks that the
     * order matches.
     */
    override fun onRecordStart(orderId: String) {
        super.onRecordStart(orderId)
        this.updateChronometer()
    }

    override fun onRecordStop(orderId: String) {
        super.onRecordStop(orderId)
        this.updateChronometer()
    }

    /**
     * Stops SCAudioManager callbacks to this finished page and sends the page-out event paired
     * with trackPageView.
     */
    override fun onDestroy() {
        super.onDestroy()
        SCAudioManager.removeListener(this)
        this.trackPageViewOut()
    }


    companion object {
        /**
         * Bundled fallback page used when pageBody is not an http URL.
         */
        private const val OFFLINE_RECORD_URL = "file:///android_asset/sc_offline_record.html?page=openRecord"
    }

    override fun onUploadComplete(orderId: String, title: String?, content: String?) {
        super.onUploadComplete(orderId, title, content)
        // Upload notices for other orders are ignored.
        if (orderId == orderGuid) {
            this@SCTripRecordDetailsActivity.showBottomUploadComplete(title, content)
        }
    }
}
