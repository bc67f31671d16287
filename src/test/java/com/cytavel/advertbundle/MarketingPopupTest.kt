/*
 * Drives pushed marketing popups through AdvActivityCenter and AdvertReceiverImpl. push sends an
 * ACTION_TCP_NOTIFY broadcast whose body JSON names a pageId and a code, plus an optional version,
 * ejectType and userEvent. The red packet for code A1 comes from the GatewayStandIn's "redPackets"
 * state. Pushes for a subscribed page either show their dialog at once or wait for a matching user
 * event. The centre callback records dialog codes and click results in shown, and settle or
 * waitUntil pump the main looper before each check.
 */
package com.cytavel.advertbundle

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.cytavel.advertbundle.interact.AdvertParams
import com.cytavel.advertbundle.interact.AdvertReceiverImpl
import com.cytavel.advertbundle.interact.HomeAdvertDialogHandler
import com.cytavel.advertbundle.interact.interfces.IAdvertDialogAdapter
import com.cytavel.advertbundle.interact.interfces.IOnBlockAdvertCallback
import com.cytavel.advertbundle.model.MsgContentModel
import com.cytavel.advertbundle.operationdialog.dialogfactory.actions.view.ActionFullScreenDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.actions.view.ActionHalfScreenDialog
import com.cytavel.advertbundle.view.AdWebView
import com.cytavel.advertbundle.operationdialog.LoadDialogCallBack
import com.cytavel.advertbundle.operationdialog.basedialog.OperationDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.NewRedPackageOperation
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view.FallRedPacketDialog
import com.cytavel.advertbundle.operationdialog.dialogfactory.fallredpacket.view.NewRedPacketDialog
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.waitUntil
import com.cytavel.bundlelibrary.util.BroadcastUtils
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogCallback
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Pushed marketing popups: the activity centre, the home page's advert receiver and the red packet dialogs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class MarketingPopupTest {
    private val standIn = GatewayStandIn().start()
    /**
     * Kept as a field so tearDown can destroy the same activity that setUp created.
     */
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java)
    private lateinit var activity: ComponentActivity
    private val shown = mutableListOf<String>()
    /**
     * Records each shown dialog's content model code, then "clicked true" or "clicked false" from
     * onResult.
     */
    private val centerCallback = object : AdvActivityCenter.ActivityCenterCallback {
        override fun onDialogShow(dialog: OperationDialog) { shown += dialog.contentModel?.code.toString() }
        override fun onResult(isClicked: Boolean) { shown += "clicked $isClicked" }
        override fun onDismiss() {}
        override fun onComplete() {}
    }

    @Before
    fun setUp() {
        AdsActions.load()
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        standIn.state["redPackets"] = mapOf("A1" to mapOf("title" to "Ride gift", "awardList" to listOf(
            mapOf("propertyName" to "Ride coupon", "couponType" to 2, "discount" to 8.5, "validTime" to 0))))
        // The activity is created last, after the gateway and the red packet data are in place.
        activity = controller.setup().get()
    }

    @After
    fun tearDown() {
        AdvActivityCenter.unsubscribe("p1", activity)
        controller.destroy()
        standIn.stop()
    }

    /**
     * The broadcast is limited to the app's own package and carries the JSON under the notifyBody
     * extra.
     */
    private fun push(body: String) =
        activity.sendBroadcast(Intent(BroadcastUtils.ACTION_TCP_NOTIFY).setPackage(activity.packageName)
            .putExtra("com.talrelia.cksocketkit.socketmanager.notifyBody", body))

    /**
     * About 200 ms of wall time with the main looper idled twenty times, used before checking that
     * something did not happen.
     */
    private fun settle() = repeat(20) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The most recently created dialog according to ShadowDialog, or null if there is none.
     */
    private fun latest() = ShadowDialog.getLatestDialog()

    @Test
    fun aPushForASubscribedPageShowsItsRedPacket() {
        AdvActivityCenter.subscribeWithPageId("p1", activity, centerCallback)
        // The receiver is not there immediately after subscribing, so pushing earlier could be
        // missed.
        waitUntil { AdvActivityCenter.receiver != null }
        // Type "0" without an ejectType shows at once, and the close button then reports
        // onResult(false).
        push("""{"pageId":"p1","code":"A1","type":"0"}""")
        waitUntil { shown.isNotEmpty() }
        val dialog = latest() as FallRedPacketDialog
        assertTrue(dialog.isShowing)
        assertEquals("Ride gift", dialog.findViewById<TextView>(R.id.redPacketTitle).text.toString())
        dialog.findViewById<View>(R.id.redPacketClose).performClick()
        assertEquals(listOf("A1", "clicked false"), shown)
    }

    @Test
    fun pageIdVersionAndEjectTypeDecideWhatShowsAndWhen() {
        AdvActivityCenter.subscribeWithPageId("p1", activity, centerCallback)
        waitUntil { AdvActivityCenter.receiver != null }
        // The first push has no pageId and the second carries version 2; the test expects neither
        // to show anything.
        push("""{"code":"A1"}""")
        push("""{"pageId":"p1","code":"A1","version":2}""")
        // The drop push has ejectType 2 and the arrive push ejectType 0, and both wait for their
        // user event instead of showing.
        push("""{"pageId":"p1","code":"A1","version":1,"ejectType":2,"userEvent":"drop"}""")
        push("""{"pageId":"p1","code":"A1","version":1,"ejectType":0,"userEvent":"arrive"}""")
        // settle gives any popup shown by mistake time to appear before shown is checked empty.
        settle()
        assertEquals(emptyList<String>(), shown)
        val status = mutableListOf<Int>()
        val block = object : AdvActivityCenter.ActivityBlockCallback { override fun onStatus(s: Int) { status += s } }
        // Statuses arrive in call order: triggering drop reports CODE_FAILURE, triggering arrive
        // reports CODE_SUCCESS, and only the latter shows a FallRedPacketDialog.
        AdvActivityCenter.triggerByUserEvent("drop", "p1", 0, block)
        AdvActivityCenter.triggerByUserEvent("arrive", "p1", 0, block)
        waitUntil { latest() is FallRedPacketDialog }
        assertTrue(latest()!!.isShowing)
        assertEquals(listOf(AdvActivityCenter.CODE_FAILURE, AdvActivityCenter.CODE_SUCCESS), status)
    }

    @Test
    fun theHomeQueueSubscribesTheHomePageToPushedPopups() {
        val skipped = mutableListOf<String>()
        // Exactly one HomeAdvertDialogHandler must be registered with the router, because single
        // throws otherwise.
        HelloRouter.getServices(IHomeDialogHandler::class.java).filterIsInstance<HomeAdvertDialogHandler>().single()
            .intercept(activity, null, object : IHomeDialogCallback {
                override fun onShow() {}
                override fun proceed() {}
                override fun skip(reason: String) { skipped += reason }
                override fun interrupt() {}
            })
        // The handler lets the queue move on with a single skip, yet the home page stays
        // subscribed, so a later push for HOME_PAGE_ID still shows.
        assertEquals(1, skipped.size)
        push("""{"pageId":"${HomeAdvertDialogHandler.HOME_PAGE_ID}","code":"A1","type":"0"}""")
        waitUntil { latest() is FallRedPacketDialog }
        assertTrue(latest()!!.isShowing)
    }

    @Test
    fun aBlockingEventRunsOnceAndAnUnknownOneFails() {
        // A receiver built directly, with params naming the order scene, subscribes its own page
        // p2.
        val receiver = AdvertReceiverImpl(activity, AdvertParams(mapOf("scene" to "order")))
        receiver.subscribe("p2")
        push("""{"pageId":"p2","code":"A1","type":"0","version":1,"ejectType":0,"userEvent":"paid"}""")
        val results = mutableListOf<String>()
        val callback = object : IOnBlockAdvertCallback {
            override fun onSuccess(iAdvertDialog: IAdvertDialogAdapter) { results += "dialog ${iAdvertDialog.isShowing()}" }
            override fun onFailure(code: Int, message: String) { results += "failed $code" }
        }
        // settle lets the pushed paid event be stored before handleBlockEvent looks for it.
        settle()
        receiver.handleBlockEvent("paid", 0, callback)
        waitUntil { results.isNotEmpty() }
        // The first call uses up the event, so this second call fails with CODE_FAILURE.
        receiver.handleBlockEvent("paid", 0, callback)
        assertEquals(listOf("dialog true", "failed ${AdvActivityCenter.CODE_FAILURE}"), results)
        receiver.unsubscribe("p2")
    }

    @Test
    fun theNewRedPacketReceivesItsAwardsOnTheGateway() {
        // Code A1 selects the red packet seeded in setUp.
        val operation = NewRedPackageOperation(activity).apply { contentModel = MsgContentModel().apply { code = "A1" } }
        var loaded = false
        operation.loadDialog(object : LoadDialogCallBack { override fun onLoadSuccess(operationDialog: OperationDialog) { loaded = true } })
        waitUntil { loaded }
        val dialog = operation.baseDialog as NewRedPacketDialog
        val responses = mutableListOf<Boolean>()
        dialog.setReceieveCallback(object : NewRedPacketDialog.ReceieveCallback {
            override fun onReceive(isReceived: Boolean, hasReuseBtn: Boolean?, url: String?) {}
            override fun onRefuse(isReceived: Boolean) {}
            override fun onResponse(recieveSuccess: Boolean) { responses += recieveSuccess }
        })
        // Before receiving, the button shows the receive-now string. After a successful receipt
        // the gateway lists A1, and the button shows the go-to-use string.
        val button = dialog.findViewById<TextView>(R.id.redPacketButton)
        assertEquals(activity.getString(R.string.ad_str_receive_now), button.text.toString())
        button.performClick()
        waitUntil { responses.isNotEmpty() }
        assertEquals(listOf(true), responses)
        assertEquals(listOf("A1"), standIn.state["redPacketsReceived"])
        assertEquals(activity.getString(R.string.ad_str_goto_use), button.text.toString())
    }

    @Test
    fun anActionDialogKeepsItsPageOnceLoadedAndClosesOnAnEarlierError() {
        // On the half-screen dialog, an error after onPageFinished leaves it open with its close
        // button visible. On the full-screen dialog, an error before any page has finished closes
        // it.
        val half = ActionHalfScreenDialog.Builder(activity).setUrl("about:blank").create().apply { show() }
        val web = half.findViewById<AdWebView>(R.id.webView)
        // The WebViewClient callbacks are invoked directly through the shadow, so no page actually
        // loads.
        shadowOf(web).webViewClient.onPageFinished(web, "about:blank")
        shadowOf(web).webViewClient.onReceivedError(web, -2, "lost", "about:blank")
        assertTrue(half.isShowing)
        assertEquals(View.VISIBLE, half.findViewById<View>(R.id.actionDialogClose).visibility)
        val full = ActionFullScreenDialog.Builder(activity).setUrl("about:blank").create().apply { show() }
        val web2 = full.findViewById<AdWebView>(R.id.webView)
        shadowOf(web2).webViewClient.onReceivedError(web2, -2, "lost", "about:blank")
        assertFalse(full.isShowing)
    }
}
