package com.cytavel.advertbundle

import android.os.Looper
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.cytavel.advertbundle.operationdialog.LoadDialogCallBack
import com.cytavel.advertbundle.operationdialog.basedialog.OperationDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.AdHomePagePush
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdHomePagePushTest {
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    private fun load(push: AdHomePagePush): String {
        var result: String? = null
        push.loadDialog(object : LoadDialogCallBack {
            override fun onLoadSuccess(operationDialog: OperationDialog) { result = "loaded" }
            override fun onLoadFailed(code: Int, message: String?) { result = "failed $code" }
        })
        val end = System.currentTimeMillis() + 5000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result.toString()
    }

    @Test
    fun eachHomePushIsShownOnceThenNoneIsLeft() {
        AdsActions.load()
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchManager.getInstance().init(app)
        // What AdvertTask's Advert.init keeps (init itself also starts WorkManager, once a process).
        Advert::class.java.getDeclaredField("application").apply { isAccessible = true }.set(null, app)
        standIn.state["homePushes"] = listOf(mapOf("guid" to "g1", "mainTitle" to "first"), mapOf("guid" to "g2", "mainTitle" to "second"))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        val shown = listOf(AdHomePagePush(activity), AdHomePagePush(activity)).map { push ->
            assertEquals("loaded", load(push))
            push.actionPush!!.show()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(push.actionPush!!.isShowing)
            push.actionPush!!.contentView.findViewById<TextView>(R.id.pop_title).text.toString()
        }
        assertEquals(listOf("first", "second"), shown)
        assertEquals("failed 101", load(AdHomePagePush(activity)))
    }
}
