/*
 * Routes /wallet through HelloRouter as a signed-in user and checks the MainSubPageActivity that
 * the route starts. The test replaces the tab register's callback so it can record the context it
 * is asked with and choose whether the tab opens. When the callback returns an item, the page
 * stays open; when it returns null, the page finishes during setup.
 */
package com.cytavel.platform.pages

import android.content.Context
import com.cytavel.backend.SignedInGateway
import com.cytavel.bundlelibrary.config.MainBottomTabConfig
import com.cytavel.middleware.tablibrary.manager.RegisterManager
import com.cytavel.middleware.tablibrary.manager.data.RegisterItemData
import com.cytavel.middleware.tablibrary.register.ITabRegisterCallback
import com.cytavel.router.HelloRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletPageTest {
    /** The route table's /wallet line (UriAnnotationInit_e2325) asks for a signed-in user. */
    @get:Rule
    val gateway = SignedInGateway {}

    @Test
    fun walletRouteSelectsTheWalletTabInItsHostAndATabThatDoesNotOpenClosesIt() {
        val app = RuntimeEnvironment.getApplication()
        HelloRouter.init()
        val selected = ArrayList<Context>()
        var opens = true
        // register is used both to install the callback and, inside b, to return its own
        // selectItemData.
        val register = RegisterManager.getInstance().getTabRegister(MainBottomTabConfig.i)
        register.setCallBack(object : ITabRegisterCallback {
            override fun a(activityContext: Context, position: Int): RegisterItemData? = null
            override fun b(activityContext: Context, position: Int): RegisterItemData? {
                selected.add(activityContext)
                // opens decides the answer: selectItemData keeps the page open, and null makes the
                // second launch finish.
                return if (opens) register.registerData.selectItemData else null
            }
        })

        HelloRouter.navigate(app, "/wallet")
        // The route starts the host from the Application, so the Intent is read from the
        // application's shadow and reused for both launches.
        val intent = shadowOf(app).nextStartedActivity
        val host = Robolectric.buildActivity(MainSubPageActivity::class.java, intent).setup().get()
        // b was called exactly once, with the host Activity as its context.
        assertEquals(listOf<Context>(host), selected)
        assertFalse(host.isFinishing)

        opens = false
        // Same Intent, but b now returns null, so the new host is expected to be finishing once
        // setup is done.
        assertTrue(Robolectric.buildActivity(MainSubPageActivity::class.java, intent).setup().get().isFinishing)
    }
}
