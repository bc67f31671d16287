package com.cytavel.imcallbundle

import android.widget.Button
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
        ImCallManager.startCall(app, info)
        ImCallOutActivity.start(app, info)
        val intent = shadowOf(app).nextStartedActivity
        val ended = mutableListOf<ImCallUserInfo?>()
        ImCallManager.addCallListener(object : ImCallListener {
            override fun onCallAccepted(userInfo: ImCallUserInfo?) {}
            override fun onCallEnded(userInfo: ImCallUserInfo?) { ended += userInfo }
        })
        val activity = Robolectric.buildActivity(ImCallOutActivity::class.java, intent).setup().get()
        activity.findViewById<Button>(R.id.btnHangUp).performClick()
        assertEquals(listOf<ImCallUserInfo?>(info), ended)
        assertTrue(activity.isFinishing)
    }
}
