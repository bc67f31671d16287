/*
 * Shows a floating in-call window from a started service that cannot be bound. start passes the
 * call's user info and the silence and speaker flags. onStartCommand stores them, subscribes to
 * ImCallTimer ticks and attaches or re-shows the layout through ImCallFloatingWindowManager. Each
 * tick rewrites the time label, and a tap reopens the matching call screen with the stored flags.
 * onDestroy detaches the view and drops the timer subscription.
 */
package com.cytavel.imcallbundle.ui.floatview

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import com.cytavel.imbundle.ImManager
import com.cytavel.imcallbundle.model.ImCallUserInfo
import com.cytavel.imcallbundle.timer.ImCallTimer
import com.cytavel.imcallbundle.ui.ImCallOutActivity
import com.cytavel.imcallbundle.ui.ImReceivedCallActivity
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger

/**
 * Summary : 小窗服务，通话时显示悬浮窗
 */
class ImCallFloatWindowService : Service(), ImCallTimer.TimerCallback {
    companion object {
        private const val TAG = "ImCallFloatWindowService"

        private const val KEY_CALL_USER_DATA = "key_call_user_data"
        private const val KEY_OPEN_SILENCE = "key_open_silence"
        private const val KEY_OPEN_SPEAKER = "key_open_speaker"

        /**
         * The extras are read back in onStartCommand under the same keys; calling start while the
         * service runs delivers a new intent to the same instance, replacing the stored values.
         */
        fun start(context: Context, userInfo: ImCallUserInfo?, openSilence: Boolean = false, openSpeaker: Boolean = false) {
            val intent = Intent(context, ImCallFloatWindowService::class.java)
            intent.putExtra(KEY_CALL_USER_DATA, userInfo)
            intent.putExtra(KEY_OPEN_SILENCE, openSilence)
            intent.putExtra(KEY_OPEN_SPEAKER, openSpeaker)
            context.startService(intent)
            Logger.info(TAG, "startService")
        }

        fun stop(context: Context) {
            Logger.info(TAG, "call stopService")
            context.stopService(Intent(context, ImCallFloatWindowService::class.java))
        }
    }

    private var userInfo: ImCallUserInfo? = null
    private var openSilence: Boolean = false
    private var openSpeaker: Boolean = false

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * The view is inflated once on first access and reused by every later start command, so the
     * window manager always receives the same view instance.
     */
    private val floatingLayout by lazy {
        LayoutInflater.from(applicationContext).inflate(R.layout.im_call_layout_floating_view, null)
    }

    override fun onCreate() {
        super.onCreate()

        Logger.info(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        ImCallFloatingWindowManager.removeView(floatingLayout)
        ImCallTimer.removeCallback(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.info(TAG, "onStartCommand")
        // Under START_STICKY the system may restart the service with a null intent; userInfo then
        // becomes null and both flags false, so a tap only hides the window.
        userInfo = intent?.getSerializableExtra(KEY_CALL_USER_DATA) as? ImCallUserInfo
        openSilence = intent?.getBooleanExtra(KEY_OPEN_SILENCE, false) ?: false
        openSpeaker = intent?.getBooleanExtra(KEY_OPEN_SPEAKER, false) ?: false
        ImCallTimer.addCallback(this)

        ImCallFloatingWindowManager.init(applicationContext)

        // The first start prepares and attaches the view; later starts only show the attached view
        // again, which undoes the hide done by a tap.
        if (!ImCallFloatingWindowManager.isShowing()) {
            ImCallFloatingWindowManager.prepare()
            ImCallFloatingWindowManager.addView(floatingLayout)
        } else {
            ImCallFloatingWindowManager.show()
        }

        floatingLayout.setOnClickListener { view ->
            userInfo?.run {
                val options = ActivityOptionsCompat.makeScaleUpAnimation(
                        floatingLayout, 0, 0, 0, 0)
                // When the signed-in user differs from toUserId, ImCallOutActivity gets the info
                // under param_user_info, otherwise ImReceivedCallActivity gets it under
                // param_extra; NEW_TASK is required to start an activity from a service context.
                if (ImManager.getCurrentUserId() != toUserId) {
                    val intent = Intent(baseContext, ImCallOutActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("param_user_info", this)
                    intent.putExtra("param_open_silence", openSilence)
                    intent.putExtra("param_open_speaker", openSpeaker)
                    baseContext.startActivity(intent, options.toBundle())
                } else {
                    val intent = Intent(baseContext, ImReceivedCallActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("param_extra", this)
                    intent.putExtra("param_open_silence", openSilence)
                    intent.putExtra("param_open_speaker", openSpeaker)
                    baseContext.startActivity(intent, options.toBundle())
                }
            }
            // This runs even when userInfo is null, so every tap hides the window.
            ImCallFloatingWindowManager.hide()
        }
        updateTime()

        return START_STICKY
    }

    private fun updateTime() {
        val textView = floatingLayout.findViewById<TextView>(R.id.tvTime)!!
        // A zero duration shows a waiting message, chosen by the same user comparison as the tap
        // handler; any other value shows the formatted elapsed time.
        val time = if (ImCallTimer.getDuration() == 0L) {
            if (ImManager.getCurrentUserId() != userInfo?.toUserId) getString(R.string.float_call_wait_start) else getString(R.string.float_call_wait_receive)
        } else {
            ImCallTimer.getFormattedTime()
        }
        textView.text = time
    }

    override fun onTimerTick() {
        updateTime()
    }

}
