/*
 * Full-screen view of an incoming call, with an accept/refuse panel until the call is running and
 * a hang-up panel after that. Like the outgoing screen, it reads userInfo and the toggle flags
 * from the Intent. It listens to ImCallManager, ImCallTimer and headset broadcasts between
 * onCreate and onDestroy, and passes the toggle state to ImCallFloatWindowService when shrunk.
 * updateViews picks the visible panel once from the timer duration, and onAcceptClick switches it
 * later. Refusing or hanging up clears the call through ImCallManager and closes the screen.
 */
package com.cytavel.imcallbundle.ui

import android.bluetooth.BluetoothHeadset
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.imcallbundle.ImCallManager
import com.cytavel.imcallbundle.headset.BluetoothUtil
import com.cytavel.imcallbundle.headset.HeadsetPlugReceiver
import com.cytavel.imcallbundle.listener.ImCallListener
import com.cytavel.imcallbundle.model.ImCallUserInfo
import com.cytavel.imcallbundle.permission.ImCallPermissionDelegate
import com.cytavel.imcallbundle.timer.ImCallTimer
import com.cytavel.imcallbundle.ui.floatview.ImCallFloatWindowService
import com.cytavel.imcallbundle.ui.floatview.ImCallFloatingWindowManager
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.setVisible
import com.cytavel.support.kotlin.extensions.show

class ImReceivedCallActivity : BaseActivity(), HeadsetPlugReceiver.OnHeadsetPlugListener,
    ImCallListener, ImCallTimer.TimerCallback {

    companion object {
        const val EXTRA_CALL_INFO = "param_extra"
        const val EXTRA_OPEN_SILENCE = "param_open_silence"
        const val EXTRA_OPEN_SPEAKER = "param_open_speaker"

        fun start(context: Context,
                  userInfo: ImCallUserInfo?,
                  openSilence: Boolean = false,
                  openSpeaker: Boolean = false
        ) {
            val intent = Intent(context, ImReceivedCallActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // userInfo may be null here; the safe cast in onCreate then yields null and no name or
            // avatar is shown.
            intent.putExtra(EXTRA_CALL_INFO, userInfo)
            intent.putExtra(EXTRA_OPEN_SILENCE, openSilence)
            intent.putExtra(EXTRA_OPEN_SPEAKER, openSpeaker)
            context.startActivity(intent)
        }
    }

    private val headsetReceiver: HeadsetPlugReceiver =
        HeadsetPlugReceiver()

    private var userInfo: ImCallUserInfo? = null
    private var openSilence: Boolean = false
    private var openSpeaker: Boolean = false

    override fun getContentView(): Int {
        return R.layout.im_call_activity_receive
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This extra key differs from the outgoing screen's, so callers must use EXTRA_CALL_INFO
        // for this activity.
        userInfo = intent.getSerializableExtra(EXTRA_CALL_INFO) as? ImCallUserInfo
        openSilence = intent.getBooleanExtra(EXTRA_OPEN_SILENCE, false)
        openSpeaker = intent.getBooleanExtra(EXTRA_OPEN_SPEAKER, false)

        ImCallManager.addCallListener(this)
        registerHeadsetReceiver()

        // Initial checkbox states are applied before bindListeners, so restoring them does not
        // call setMuted or setHandsFreeEnabled.
        updateViews()
        bindListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        ImCallManager.removeCallListener(this)
        ImCallTimer.removeCallback(this)
        // Releases the listener, timer callback and receiver that onCreate and updateViews
        // registered.
        unregisterReceiver(headsetReceiver)
    }

    private fun bindListeners() {
        findViewById<Button>(R.id.btnAccept)!!.setOnClickListener { onAcceptClick(it) }
        findViewById<Button>(R.id.btnRefuse)!!.setOnClickListener { onRefuseClick(it) }
        findViewById<Button>(R.id.btnHangUp)!!.setOnClickListener { onHangUpClick(it) }
        findViewById<CheckBox>(R.id.cbSpeaker)!!.setOnCheckedChangeListener { button, isChecked ->
            onSpeakerCheckChanged(button, isChecked)
        }
        findViewById<CheckBox>(R.id.cbSilence)!!.setOnCheckedChangeListener { button, isChecked ->
            onSilenceCheckChanged(button, isChecked)
        }
        findViewById<ImageButton>(R.id.ibShrink)!!.setOnClickListener { onShrinkClick(it) }
    }

    private fun onAcceptClick(@Suppress("UNUSED_PARAMETER") view: android.view.View) {
        // The panel switches right away; the swap from tip to timer happens separately in
        // onCallAccepted.
        ImCallManager.acceptCall()

        findViewById<LinearLayout>(R.id.llUnReceivedCall)!!.hide()
        findViewById<View>(R.id.llReceivedCall)!!.show()
    }

    private fun onRefuseClick(@Suppress("UNUSED_PARAMETER") view: android.view.View) {
        // clearCall also stops the floating window service.
        ImCallManager.clearCall()
        finish()
    }

    /**
     * Unlike refuse, hang-up also stops the floating window service directly.
     */
    private fun onHangUpClick(@Suppress("UNUSED_PARAMETER") view: android.view.View) {
        ImCallManager.clearCall()
        ImCallFloatWindowService.stop(this)
        finish()
    }

    private fun onShrinkClick(@Suppress("UNUSED_PARAMETER") view: android.view.View) {
        ImCallPermissionDelegate.requestOverlayPermission(this,
            object : ImCallPermissionDelegate.PermissionCallback {
                override fun onGranted() {
                    // These flags are the ones the checkbox handlers set last, so the floating
                    // window keeps the same toggles.
                    ImCallFloatWindowService.start(this@ImReceivedCallActivity, userInfo, openSilence, openSpeaker)
                    this@ImReceivedCallActivity.finish()
                }

                // Denial comes from the delegate's cancel button, which already shows a toast;
                // nothing more is done here.
                override fun onDenied() {
                }
            })
    }

    private fun onSpeakerCheckChanged(
        @Suppress("UNUSED_PARAMETER") button: android.widget.CompoundButton,
        isChecked: Boolean
    ) {
        // Speaker state maps to setMuted(isChecked) and is stored for a later shrink.
        ImCallManager.setMuted(isChecked)
        openSpeaker = isChecked
    }

    private fun onSilenceCheckChanged(
        @Suppress("UNUSED_PARAMETER") button: android.widget.CompoundButton,
        isChecked: Boolean
    ) {
        // Checking silence turns hands-free off; unchecking turns it back on.
        ImCallManager.setHandsFreeEnabled(!isChecked)
        openSilence = isChecked
    }

    private fun updateViews() {
        userInfo?.let {
            if (it.fromAvatarRes > 0) {
                findViewById<ImageView>(R.id.ivHeadPicture)!!.background = getDrawable(it.fromAvatarRes)
            }
            findViewById<TextView>(R.id.tvName)!!.text = it.fromNickname
        }

        // The duration decides both panels: any value above 0 shows the timer and the hang-up
        // panel and hides the tip and the accept/refuse panel, and 0 does the reverse.
        val showTimer = ImCallTimer.getDuration() > 0L
        findViewById<TextView>(R.id.tvTips)!!.setVisible(!showTimer)
        findViewById<TextView>(R.id.timer)!!.setVisible(showTimer)
        findViewById<LinearLayout>(R.id.llUnReceivedCall)!!.setVisible(!showTimer)
        findViewById<View>(R.id.llReceivedCall)!!.setVisible(showTimer)

        if (showTimer) {
            findViewById<TextView>(R.id.timer)!!.text = ImCallTimer.getFormattedTime()
        }

        findViewById<CheckBox>(R.id.cbSilence)!!.isChecked = openSilence
        findViewById<CheckBox>(R.id.cbSpeaker)!!.isChecked = openSpeaker

        // If either check finds a Bluetooth headset, the speaker toggle is locked and audio is
        // routed to Bluetooth.
        if (BluetoothUtil.isBluetoothHeadsetConnected() || BluetoothUtil.isBluetoothHeadsetConnected(this)) {
            findViewById<CheckBox>(R.id.cbSpeaker)!!.isEnabled = false
            BluetoothUtil.setBluetoothAudioRoute(this)
        }

        // Registered after the timer view is prepared; onTimerTick rewrites its text on each tick
        // until onDestroy removes the callback.
        ImCallTimer.addCallback(this)
    }

    private fun registerHeadsetReceiver() {
        headsetReceiver.setOnHeadsetPlugListener(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        registerReceiver(headsetReceiver, intentFilter)
    }

    override fun onTimerTick() {
        findViewById<TextView>(R.id.timer)!!.text = ImCallTimer.getFormattedTime()
    }

    fun onCallIdle() {
    }

    /**
     * Only the tip and timer are swapped here; onAcceptClick switches the panels.
     */
    override fun onCallAccepted(userInfo: ImCallUserInfo?) {
        findViewById<TextView>(R.id.tvTips)!!.hide()
        findViewById<TextView>(R.id.timer)!!.show()
    }

    /**
     * Any ended call reported to this listener closes the screen.
     */
    override fun onCallEnded(userInfo: ImCallUserInfo?) {
        finish()
    }

    override fun onAudioRouteChanged(isOn: Boolean, audioType: Int) {
        // When isOn is true, the speaker toggle is disabled and setMuted(false) is called; when it
        // is false, the toggle is enabled again and setMuted(true) is called.
        findViewById<CheckBox>(R.id.cbSpeaker)!!.isEnabled = !isOn
        ImCallManager.setMuted(!isOn)
    }

    /**
     * Because super is not called, the back key does nothing, so the screen closes only through
     * refuse, hang-up, a granted shrink or call end.
     */
    override fun onBackPressed() {
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen hides the floating call window.
        ImCallFloatingWindowManager.hideFloatingWindow()
    }
}
