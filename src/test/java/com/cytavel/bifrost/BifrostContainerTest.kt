/*
 * Checks the H5 container that BiFrostServiceManager returns. The first test shows that the start
 * task MpaasAndFaceTask initialises it and sets the pages' user agent. The second shows that an
 * outside https link routed by HostSchemeActivity opens in H5Activity. The third shows how
 * isBifrostUrl turns a bifrost link into tiny-app params, and the fourth that openH5Async hands
 * back a loaded WebView. Every test goes through readyContainer, which reuses a service already
 * reporting init and otherwise runs the task, then waits for its finish callback and the user
 * agent.
 */
package com.cytavel.bifrost

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.alipay.mobile.nebulacore.ui.H5Activity
import com.cytavel.atlas.application.task.MpaasAndFaceTask
import com.cytavel.atlas.business.portal.presenter.PortalPresenterImpl
import com.cytavel.atlas.business.scheme.HostSchemeActivity
import com.cytavel.atlas.utils.PrivacyUtils
import com.cytavel.backend.waitUntil
import com.cytavel.bifrost.bifrostmanager.IBifrostManager
import com.cytavel.bifrost.services.BiFrostServiceManager
import com.cytavel.bifrost.services.IBifrostWebViewDelegate
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.DBHelper
import com.cytavel.startup.TaskDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BifrostContainerTest {
    /**
     * The application of the current sandbox, read once per test instance.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The startup dispatcher, config centre, database and privacy consent are all set up
        // before any container code runs.
        TaskDispatcher.create(app, false)
        ConfigCenterManager.init(app)
        DBHelper.init(app)
        PrivacyUtils.agreePrivacy(app)
    }

    @After
    fun tearDown() {
        // One test sets launched to true; putting it back keeps later tests starting from a portal
        // that has not launched.
        PortalPresenterImpl.launched = false
    }

    /** The container is one instance for the process: the start task starts it once. */
    private fun readyContainer(): IBifrostManager {
        // If takeInitStatus already reports success, the service is returned at once and the task
        // is not run again.
        if (BiFrostServiceManager.getBiFrostService().takeInitStatus()) return BiFrostServiceManager.getBiFrostService()
        // A latch of one lets the test block on the task's finish callback for up to five seconds;
        // a false await fails the test.
        val finished = CountDownLatch(1)
        MpaasAndFaceTask().setCountDown(object : MpaasAndFaceTask.InitCallBack {
            override fun finish() {
                finished.countDown()
            }
        }).run()
        assertTrue(finished.await(5, TimeUnit.SECONDS))
        // the task sets the pages' user agent after it has told the start
        waitUntil { BiFrostServiceManager.customUserAgent != null }
        return BiFrostServiceManager.getBiFrostService()
    }

    @Test
    fun theStartTaskStartsTheRegisteredContainerAndWaitsForIt() {
        val service = readyContainer()
        assertTrue(service.takeInitStatus())
        assertSame(service, BiFrostServiceManager.getBiFrostService())
        // The user agent the task sets is exactly "systemCode=12".
        assertEquals("systemCode=12", BiFrostServiceManager.customUserAgent)
    }

    @Test
    fun aCompanyLinkOpenedFromOutsideGoesToTheH5Container() {
        readyContainer()
        // With the portal marked as launched, the scheme activity sends the https link to
        // H5Activity through the application and finishes itself.
        PortalPresenterImpl.launched = true
        val link = "https://m.company.example/help?from=sms"
        val scheme = Robolectric.buildActivity(HostSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            .setup().get()
        assertTrue(scheme.isFinishing)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(H5Activity::class.java.name, started.component?.className)
        // Building H5Activity from the started intent loads the link unchanged, and its WebView's
        // user agent ends with a space and the task's value.
        val page = Robolectric.buildActivity(H5Activity::class.java, started).setup().get()
        assertEquals(link, shadowOf(page.page.webView).lastLoadedUrl)
        assertTrue(page.page.webView.settings.userAgentString.endsWith(" systemCode=12"))
    }

    @Test
    fun bifrostLinksStartTheAppWithItsOwnParamsAndTheRestAsQueryOtherLinksAreLeft() {
        val service = readyContainer()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Worked example: appId and page are lifted into their own params, and the remaining
        // from=push becomes the query with startTinyApp=true appended, giving
        // "from=push&startTinyApp=true".
        assertTrue(service.isBifrostUrl(activity, "cytavel://cytavel.com/bifrost?appId=2021000000000001&page=pages/index&from=push"))
        val params = shadowOf(activity).nextStartedActivity.getBundleExtra(H5Activity.EXTRA_PARAMS)!!
        assertEquals("2021000000000001", params.getString("appId"))
        assertEquals("pages/index", params.getString("page"))
        assertEquals("from=push&startTinyApp=true", params.getString("query"))

        // An https link elsewhere and a cytavel link on /main both return false, and no further
        // activity is started, since the bifrost one was already taken off above.
        assertFalse(service.isBifrostUrl(activity, "https://www.other.example/x"))
        assertFalse(service.isBifrostUrl(activity, "cytavel://cytavel.com/main"))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun openH5AsyncHandsOverThePageAsAView() {
        val service = readyContainer()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var delegate: IBifrostWebViewDelegate? = null
        // delegate is read right after the call, so the callback must have run before openH5Async
        // returns; its contentView is a WebView that has loaded the given URL.
        service.openH5Async(activity, "https://m.company.example/auth", null, null, { delegate = it }, null)
        val view = delegate!!.contentView as WebView
        assertEquals("https://m.company.example/auth", shadowOf(view).lastLoadedUrl)
    }
}
