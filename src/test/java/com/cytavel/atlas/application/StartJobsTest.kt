package com.cytavel.atlas.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.impl.WorkManagerImpl
import com.carkey.hybrid.control.HybridControl
import com.carkey.hybrid.host.HybridActivityHost
import com.cytavel.ads.HBMobileAds
import com.cytavel.advertbundle.netapi.client.AdvertNetClient
import com.cytavel.advertbundle.netapi.service.AdRequestService
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.api.HomePagePushRequest
import com.cytavel.atlas.application.task.NaviTask
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.atlas.business.scheme.HostSchemeActivity
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.waitUntil
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.facebundle.model.ResponseData
import com.cytavel.facebundle.model.api.AuthAgreementRequest
import com.cytavel.facebundle.model.api.AuthCallbackRequest
import com.cytavel.facebundle.net.repo.AuthRepo
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.majia.R
import com.cytavel.platform.scan.v2.NewPlatformScanActivity
import com.talrelia.ckubt.UBTPostScheduler
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The start's jobs, with the gateway stand-in set as the gateway before the application starts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class StartJobsTest {

    companion object {
        private val standIn = GatewayStandIn()

        @BeforeClass
        @JvmStatic
        fun setGateway() {
            standIn.start()
            System.setProperty("cytavel.gateway.url", standIn.url)
            // The ads' mutual switch is released to users whose mobile ends in 0000.
            standIn.state["configModules"] = mapOf("grayRelease" to mapOf("version" to 1,
                "configs" to mapOf(HBMobileAds.MUTUAL_KEY to """[{"type":"phoneNumberMatch","value":"0000"}]""")))
        }

        @AfterClass
        @JvmStatic
        fun stopGateway() {
            System.clearProperty("cytavel.gateway.url")
            standIn.stop()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /** The next start's Advert.init sets WorkManager up again instead of failing on the one this start set up. */
    @After
    fun tearDown() = WorkManagerImpl.setDelegate(null)

    /** The first started activity of [className], taken from the started ones. */
    private fun started(className: String): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == className }

    @Test
    fun aGreyReleaseServedByTheStandInReachesTheAppsTweak() {
        // Logs in a user whose mobile ends in 0000, which matches the phoneNumberMatch rule served
        // in setGateway, so the tweak is expected to become true.
        DBAccessor.getInstance().userAccessor.updateLoginInfo("{\"guid\":\"g1\",\"token\":\"t1\",\"mobile\":\"13800000000\"}")
        val tweaks = ConfigCenterManager.requireInstance().greyTweaks
        // The tweak changes only after the config is fetched in the background, so the test waits
        // before it asserts.
        waitUntil { tweaks.getTweak(HBMobileAds.MUTUAL_KEY, false).getValue() }
        assertTrue(tweaks.getTweak(HBMobileAds.MUTUAL_KEY, false).getValue())
    }

    @Test
    fun anEventLoggedAfterTheStartReachesTheStandIn() {
        HiUBT.getInstance().track(ClickButtonEvent("platform", "home", "start_jobs"))
        UBTPostScheduler.getInstance().doPost()
        waitUntil { standIn.events.toList().any { it.toString().contains("start_jobs") } }
        assertTrue(standIn.events.toList().any { it.toString().contains("start_jobs") })
    }

    /** PortalActivity opened with [intent], its privacy dialog agreed to and its tab page up. */
    private fun agreedPortal(intent: Intent = Intent()): PortalActivity {
        // Marks the home permissions as already explained, so the tab page asks for them at once.
        app.getSharedPreferences("sp_hello_bike_app", 0).edit().putBoolean("home_isHasShowPermission", true).commit()
        val portal = Robolectric.buildActivity(PortalActivity::class.java, intent).setup().get()
        // Agreeing in the privacy dialog lets the portal go on to add its tab fragments, which the
        // wait watches for.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.finish_tv).performClick()
        waitUntil { portal.supportFragmentManager.fragments.isNotEmpty() }
        return portal
    }

    @Test
    fun theFirstLaunchReportsTheAppsActivation() {
        agreedPortal()
        UBTPostScheduler.getInstance().doPost()
        waitUntil { standIn.events.toList().any { it.toString().contains("market_activate") } }
        assertTrue(standIn.events.toList().any { it.toString().contains("market_activate") })
    }

    @Test
    fun aLinkGivenToAColdStartOpensItsScreenOnceThePortalIsUp() {
        // The link given as schemePath must reach HostSchemeActivity as its data, and that
        // activity must then open the scan screen with the same data.
        val link = "cytavel://cytavel.com/platform/scan"
        agreedPortal(Intent().putExtra("schemePath", link))
        val scheme = started(HostSchemeActivity::class.java.name)!!
        assertEquals(link, scheme.dataString)
        // HostSchemeActivity is built from the intent the portal started, so that its own routing
        // runs.
        Robolectric.buildActivity(HostSchemeActivity::class.java, scheme).setup()
        assertEquals(link, started(NewPlatformScanActivity::class.java.name)?.dataString)
    }

    @Test
    fun aPushWithAWebAddressTappedWhileTheAppIsClosedOpensThePageOnceThePortalIsUp() {
        val url = "https://m.portal.example/h5-activity/latest/push.html"
        // A notification-opened broadcast with a url is expected to start PortalActivity. That
        // intent is reused so the url reaches the web host once the portal is agreed to.
        app.sendBroadcast(Intent("cytavel.notification.opened").setPackage(app.packageName)
            .putExtra("content_notification_msg", """{"url":"$url"}"""))
        shadowOf(Looper.getMainLooper()).idle()
        agreedPortal(started(PortalActivity::class.java.name)!!)
        assertEquals(url, started(WebStarter.HOST_ACTIVITY)?.getStringExtra("url"))
    }

    @Test
    fun aLogoutFromAPageTellsTheAppOnce() {
        val portal = agreedPortal()
        // as a later start does once privacy is agreed: the navigation SDK, which stops its voice on logout, may work
        NaviTask().run()
        var logouts = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { logouts++ }
        }, IntentFilter(LogoutCommandImpl.ACTION_LOGOUT))
        // Calls the hybrid bridge with service business/user and method logout, as a page would.
        // The receiver counts ACTION_LOGOUT broadcasts, and exactly one must arrive once the
        // looper idles.
        HybridControl(portal, HybridActivityHost(portal), WebView(portal), null).callNative(JSONObject().put("service", "business/user")
            .put("method", "logout").put("model", "{}").put("callbackId", "logout").toString())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, logouts)
    }

    @Test
    fun theStandAloneStandInAnswersThePartsActions() {
        val port = ServerSocket(0).use { it.localPort }
        GatewayStandIn.main(arrayOf("port=$port", "faceAgreementSigned=1", "faceAuthStatus=1"))
        System.setProperty("cytavel.gateway.url", "http://localhost:$port/")
        try {
            val push = AdvertNetClient.getPlatformService(AdRequestService::class.java).loadHomePagePush(HomePagePushRequest()).execute()
            // The home-page push endpoint must answer with code 0.
            assertEquals(0, push.body()!!.code)
            // the README's faceAgreementSigned=1 has agreed to the version in force ("1"); faceAuthStatus=1 passes a verdict
            val agreement = runBlocking { AuthRepo.authAgreement(AuthAgreementRequest().apply { transactionId = "tx1" }) }
            assertEquals(0, agreement.data.status)
            val verdict = runBlocking { AuthRepo.authCallback(AuthCallbackRequest().apply {
                transactionId = "tx1"; responseData = ResponseData().apply { volcResponseData = mapOf("result" to "ok") } }) }
            assertEquals(true, verdict.isSuccess)
        } finally {
            System.setProperty("cytavel.gateway.url", standIn.url)
            GatewayStandIn.started?.stop()
        }
    }
}
