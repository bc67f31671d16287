/*
 * Covers the home page's push popups. AdHomePagePush loads pushes from the GatewayStandIn's
 * "homePushes" list and exposes each one as actionPush. AdHomePageDialog runs its click handler
 * when its picture is tapped, and TopPushPopWindow hands a tapped push to its listener. The load
 * helper turns LoadDialogCallBack into a string and pumps the main looper until a result arrives.
 */
package com.cytavel.advertbundle

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.cytavel.advertbundle.operationdialog.LoadDialogCallBack
import com.cytavel.advertbundle.operationdialog.basedialog.OperationDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.dialog.view.AdHomePageDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.AdHomePagePush
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.entity.PushInfo
import com.cytavel.advertbundle.operationdialog.dialogfactory.main.view.TopPushPopWindow
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.ui.util.NoDoubleClickListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    /**
     * Returns "loaded" or "failed <code>", or "null" if no callback came within about five
     * seconds, because toString on a null String? yields "null".
     */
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
        // Two pushes with distinct guids: each new AdHomePagePush is expected to take the next one
        // not yet shown, and a third finds none left and reports 101.
        standIn.state["homePushes"] = listOf(mapOf("guid" to "g1", "mainTitle" to "first"), mapOf("guid" to "g2", "mainTitle" to "second"))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        // Each push is loaded, shown and checked in turn, and the collected titles must keep the
        // order the gateway lists them in.
        val shown = listOf(AdHomePagePush(activity), AdHomePagePush(activity)).map { push ->
            assertEquals("loaded", load(push))
            push.actionPush!!.show()
            // Idles the main looper so that whatever show queued has run before isShowing is
            // checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(push.actionPush!!.isShowing)
            push.actionPush!!.contentView.findViewById<TextView>(R.id.pop_title).text.toString()
        }
        assertEquals(listOf("first", "second"), shown)
        assertEquals("failed 101", load(AdHomePagePush(activity)))
    }

    @Test
    fun theHomePageDialogRunsItsClickOnThePictureAndCloses() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var clicked = false
        // setClick takes a NoDoubleClickListener whose onNoDoubleClick receives the tap; the
        // dialog is expected to dismiss itself after running it.
        val dialog = AdHomePageDialog.Builder(activity).setClick(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) { clicked = true }
        }).create()
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        dialog.findViewById<View>(R.id.actionDialogImage).performClick()
        assertTrue(clicked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theTopPushWindowShowsThePushAndPassesOnATapWithALink() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var tapped: PushInfo? = null
        val window = TopPushPopWindow(activity)
        window.setOnPopWindowClickListener(object : TopPushPopWindow.OnPopWindowClickListener {
            override fun onClickListener(pushInfo: PushInfo) { tapped = pushInfo }
        })
        // setPushInfo is the only call made here, yet the window is expected to be showing
        // afterwards; the jumpUrl makes this the tap-with-a-link case.
        window.setPushInfo(PushInfo().apply { mainTitle = "ride"; jumpUrl = "https://m.example/a" })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(window.isShowing)
        // A tap on pop_layout passes the push back to the listener and closes the window.
        window.contentView.findViewById<View>(R.id.pop_layout).performClick()
        assertEquals("ride", tapped?.mainTitle)
        assertFalse(window.isShowing)
    }
}
