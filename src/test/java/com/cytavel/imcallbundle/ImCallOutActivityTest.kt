/*
 * Robolectric tests for the call screens and the floating call window. Each one starts a call
 * through ImCallManager or a start helper, then builds the activity or service from the intent
 * recorded on the application. The hang-up test registers a listener and checks that the ended
 * call and the finishing screen follow a click. The floating window test logs in as the callee and
 * checks that clicking the window reopens the received-call screen. The audio test checks the
 * AudioManager state after each checkbox click, and that refusing the call stops the floating
 * window service.
 */
package com.cytavel.imcallbundle

import android.content.Context
import android.media.AudioManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.imcallbundle.ui.ImReceivedCallActivity
import com.cytavel.imcallbundle.ui.floatview.ImCallFloatWindowService
import com.cytavel.imcallbundle.ui.floatview.ImCallFloatingWindowManager
import org.robolectric.util.ReflectionHelpers
import com.cytavel.imcallbundle.listener.ImCallListener
import com.cytavel.imcallbundle.model.ImCallUserInfo
import com.cytavel.imcallbundle.ui.ImCallOutActivity
import com.cytavel.majia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImCallOutActivityTest {
    @Test
    fun hangingUpEndsTheCallAndClosesTheScreen() {
        val app = RuntimeEnvironment.getApplication()
        val info = ImCallUserInfo(fromUserId = "me", toUserId = "driver", toNickname = "Li")
        // The call is started before its screen opens, so the listener added below gets its end.
        ImCallManager.startCall(app, info)
        ImCallOutActivity.start(app, info)
        // start only records an intent, which the test takes and uses to build the activity.
        val intent = shadowOf(app).nextStartedActivity
        val ended = mutableListOf<ImCallUserInfo?>()
        ImCallManager.addCallListener(object : ImCallListener {
            override fun onCallAccepted(userInfo: ImCallUserInfo?) {}
            override fun onCallEnded(userInfo: ImCallUserInfo?) { ended += userInfo }
        })
        val activity = Robolectric.buildActivity(ImCallOutActivity::class.java, intent).setup().get()
        activity.findViewById<Button>(R.id.btnHangUp).performClick()
        // The ended callback carries call info equal to the info the call was started with, and it
        // fires exactly once.
        assertEquals(listOf<ImCallUserInfo?>(info), ended)
        assertTrue(activity.isFinishing)
    }
}

@RunWith(RobolectricTestRunner::class)
class ImCallFloatWindowServiceTest {
    @Test
    fun floatingWindowReopensTheScreenOfThisSideOfTheCall() {
        val app = RuntimeEnvironment.getApplication()
        DBHelper.init(app)
        // The logged-in user "driver" is the toUserId of the incoming call, so this device is the
        // side being called.
        DBAccessor.getInstance().userAccessor.updateLoginInfo("""{"userId":"driver","token":"t"}""")
        val incoming = ImCallUserInfo(fromUserId = "rider", toUserId = "driver")
        ImCallFloatWindowService.start(app, incoming)
        // Builds the service from the intent that start recorded and delivers one start command
        // with flags 0 and start id 1.
        Robolectric.buildService(ImCallFloatWindowService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        // The floating view is held in a static field, which the test reads by reflection.
        val floating = ReflectionHelpers.getStaticField<View>(ImCallFloatingWindowManager::class.java, "floatingView")
        // Before the call is answered, the window shows the waiting-to-receive text.
        assertEquals(app.getString(R.string.float_call_wait_receive), floating.findViewById<TextView>(R.id.tvTime).text.toString())
        floating.performClick()
        // Because the logged-in user is the callee, clicking reopens the received-call screen.
        assertEquals(ImReceivedCallActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}

@RunWith(RobolectricTestRunner::class)
class ImCallAudioTest {
    /** The speaker box turns on the speaker, the mute box mutes the microphone; refusing the call ends its floating window. */
    @Test
    fun eachBoxDrivesWhatItSaysAndTheCallsEndClosesTheFloatingWindow() {
        val app = RuntimeEnvironment.getApplication()
        val info = ImCallUserInfo(fromUserId = "rider", toUserId = "driver")
        ImCallManager.startCall(app, info)
        ImReceivedCallActivity.start(app, info)
        val activity = Robolectric.buildActivity(ImReceivedCallActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        activity.findViewById<CheckBox>(R.id.cbSpeaker).performClick()
        // After the speaker box, the speaker is on and the microphone is still live.
        assertEquals(true to false, audio.isSpeakerphoneOn to audio.isMicrophoneMute)
        activity.findViewById<CheckBox>(R.id.cbSilence).performClick()
        // The mute box mutes the microphone and leaves the speaker on.
        assertEquals(true to true, audio.isSpeakerphoneOn to audio.isMicrophoneMute)

        // The floating window shown while the screen was shrunk goes with the call.
        ImCallFloatWindowService.start(app, info)
        // Refusing ends the call, which stops the floating window service started just above.
        activity.findViewById<Button>(R.id.btnRefuse).performClick()
        assertEquals(ImCallFloatWindowService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }
}
