package com.alnovel.business.main

import androidx.fragment.app.FragmentActivity
import com.cytavel.atlas.business.tab.TabMainFragment
import com.cytavel.bundlelibrary.phWeb.PhWebFragment
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DriverAuthMainFragmentTest {
    /** The tab page's auth fragment is the driver-auth entry; with no experiment it opens the audit page in the old H5 container. */
    @Test
    fun authTabOpensTheAuditPageWithItsBizScene() {
        HelloRouter.init()
        val fragment = TabMainFragment().getOrLoadAuthFragment() as DriverAuthMainFragment
        fragment.arguments = android.os.Bundle().apply { putString("bizScreen", "202") }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()

        val web = fragment.childFragmentManager.findFragmentById(R.id.container) as PhWebFragment
        assertEquals("https://m.app.example/v2/audit?bizScene=202", web.arguments?.getString("url"))
        assertEquals(fragment.authUrl, web.arguments?.getString("url"))
    }
}
