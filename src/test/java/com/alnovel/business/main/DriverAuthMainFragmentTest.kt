/*
 * Checks DriverAuthMainFragment, the driver-auth tab fragment, in a plain FragmentActivity. One
 * test gets it from TabMainFragment and checks that its auth url is the audit page plus the tab's
 * bizScene, shown by either of two web containers. The other puts a url argument in, hides the
 * fragment, changes the argument and shows it again, expecting the same PhWebFragment to load the
 * new url. Fragments are attached with commitNow and the main looper is idled so that posted work
 * has finished before the assertions.
 */
package com.alnovel.business.main

import androidx.fragment.app.FragmentActivity
import com.cytavel.atlas.business.tab.TabMainFragment
import com.cytavel.bundlelibrary.phWeb.PhWebFragment
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.alnovel.business.helper.DriverAuthH5Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DriverAuthMainFragmentTest {
    /** The tab page's auth fragment is the driver-auth entry; it opens the audit page for the tab's scene. */
    @Test
    fun authTabOpensTheAuditPageWithItsBizScene() {
        HelloRouter.init()
        // The cast fails the test if the tab's auth fragment is not the driver-auth one.
        val fragment = TabMainFragment().getOrLoadAuthFragment() as DriverAuthMainFragment
        // The argument key is "bizScreen"; its value reaches the url as the bizScene query
        // parameter.
        fragment.arguments = android.os.Bundle().apply { putString("bizScreen", "202") }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()

        // With "202" the expected url is the v2/audit page followed by "?bizScene=202".
        assertEquals(DriverAuthH5Helper.buildUrl("v2/audit") + "?bizScene=202", fragment.authUrl)
        // The old container or the bifrost one (by the A/B switch and the H5 intercepts) shows it.
        val web = fragment.childFragmentManager.findFragmentById(R.id.container) as? PhWebFragment
        assertTrue(web?.arguments?.getString("url") == fragment.authUrl || fragment.webDelegate != null)
    }

    /** Shown again with a new url argument, the old container loads that url. */
    @Test
    fun showingAgainLoadsANewUrlInTheOldContainer() {
        // Built directly with a url argument, the fragment shows that url in the PhWebFragment
        // container, which the cast below requires.
        val fragment = DriverAuthMainFragment()
        fragment.arguments = android.os.Bundle().apply { putString("url", "https://a.test/1") }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()
        val web = fragment.childFragmentManager.findFragmentById(R.id.container) as PhWebFragment

        activity.supportFragmentManager.beginTransaction().hide(fragment).commitNow()
        // The url is changed while the fragment is hidden, so only the show transaction can make
        // it load.
        fragment.requireArguments().putString("url", "https://a.test/2")
        activity.supportFragmentManager.beginTransaction().show(fragment).commitNow()
        // The container fetched before hiding is checked, so the new url loads in that same
        // container.
        assertEquals("https://a.test/2", shadowOf(web.webView).lastLoadedUrl)
        assertEquals("https://a.test/2", fragment.authUrl)
    }
}
