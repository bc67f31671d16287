/*
 * Checks how PortalPresenterImpl routes a launch depending on privacy consent. It uses a recording
 * View whose callbacks append a tag to a shared list, so the test can assert which calls happened
 * and in what order. setUp builds a Robolectric activity and initialises FetchManager and DBHelper
 * on its application before each test. The test then runs two presenters in turn on that activity,
 * first without and then with agreed privacy.
 */
package com.cytavel.atlas.business.portal

import android.app.Activity
import android.content.Intent
import com.cytavel.atlas.business.portal.model.entity.DriverAbConfig
import com.cytavel.atlas.business.portal.presenter.PortalPresenter
import com.cytavel.atlas.business.portal.presenter.PortalPresenterImpl
import com.cytavel.atlas.utils.PrivacyUtils
import com.cytavel.atlas.utils.UserConfigUtils
import com.cytavel.dbbundle.DBHelper
import com.cytavel.devicefingerprint.ServerFingerprint
import com.cytavel.gateway.FetchManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PortalPresenterImplTest {

    /**
     * Tags appended by the view in call order; the list is cleared between the two launches so the
     * second check sees only that launch's calls.
     */
    private val calls = mutableListOf<String>()

    /**
     * Eight callbacks append a tag and the three with empty bodies go unrecorded, so the
     * assertions can only observe the first eight.
     */
    private val view = object : PortalPresenter.View {
        override fun onPresenterReady() { calls += "ready" }
        override fun showProgress(progress: Boolean) { calls += "progress" }
        override fun showNotice(notice: String?) { calls += "notice" }
        override fun showGuide() { calls += "guide" }
        override fun showPermissionDialog() { calls += "permission" }
        override fun openHome() { calls += "home" }
        override fun showStartupPage() { calls += "startup" }
        override fun showLaunchProgress() { calls += "launch" }
        override fun showDriverAbConfig(driverAbConfig: DriverAbConfig?) {}
        override fun onLoggedOut() {}
        override fun showError(errorMessage: String?) {}
    }

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        FetchManager.getInstance().init(activity.application)
        DBHelper.init(activity.application)
    }

    @Test
    fun firstLaunchShowsThePrivacyGuideAndReturningUsersGoToThePermissionStep() {
        // Without agreed privacy, an empty intent must produce exactly one view call, the guide;
        // the equality check fails if any other callback also fires.
        PortalPresenterImpl(activity, view).handleIntent(Intent())
        assertEquals(listOf("guide"), calls)

        calls.clear()
        // After agreement a new presenter is made on the same activity, and idling the main looper
        // runs any work it posted before the checks.
        PrivacyUtils.agreePrivacy(activity)
        PortalPresenterImpl(activity, view).handleIntent(Intent())
        ShadowLooper.idleMainLooper()
        assertTrue(calls.contains("permission"))
        // The second launch must also clear the first-launch flag and leave a 64-character hello
        // token in ServerFingerprint; a null token gives a null length, which fails the equality.
        assertFalse(UserConfigUtils.isFirstLaunch(activity))
        assertEquals(64, ServerFingerprint.helloToken?.length)
    }
}
