/*
 * Feeds TCP notify broadcasts into the app and checks that EcoTcp.payResultFlow emits a parsed pay
 * result for code 4118, while a push with code 9001 is skipped.
 */
package com.cytavel.eco_middle_business

import android.content.Intent
import com.cytavel.bundlelibrary.util.BroadcastUtils
import com.cytavel.eco.EcoAppContext
import com.cytavel.eco_middle_business.tcp.EcoTcp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EcoTcpFlowTest {

    /**
     * Sends the notify action with the code and the JSON body as the two socket-manager extras.
     */
    private fun push(code: String, body: String) = RuntimeEnvironment.getApplication().sendBroadcast(
        Intent(BroadcastUtils.ACTION_TCP_NOTIFY)
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyCode", code)
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyBody", body)
    )

    @Test
    fun payResultPushesArriveParsedWhileOtherCodesAreSkipped() = runBlocking {
        EcoAppContext.application = RuntimeEnvironment.getApplication()
        // The collector runs on Dispatchers.Default so the main thread stays free to deliver
        // broadcasts. withTimeout fails the test if no match arrives within 5 seconds.
        val result = async(Dispatchers.Default) { withTimeout(5000) { EcoTcp.payResultFlow().first() } }
        // Both pushes are repeated until the flow's first value arrives, so a push sent before
        // anything is listening is simply sent again. Each round idles the main looper to deliver
        // them.
        while (!result.isCompleted) {
            push("9001", "{\"guid\":\"other\"}")
            push("4118", "{\"guid\":\"p1\",\"businessId\":\"o1\",\"amount\":1250}")
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val pay = result.await()
        assertEquals("p1", pay.guid)
        assertEquals("o1", pay.businessId)
        assertEquals(1250, pay.amount)
    }
}
