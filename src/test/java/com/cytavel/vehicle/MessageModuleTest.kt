/*
 * Robolectric test that looks up MessageModule through HelloRouter, under its class name, for each
 * interface it answers to, then runs its after-home-page hook. DBHelper and ConfigCenterManager
 * are initialised only after the lookups and before that hook, and the test expects DialogManager
 * to be left with no listeners.
 */
package com.cytavel.vehicle

import com.cytavel.actionqueue.inter.IActionUpdateConfiguration
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.DBHelper
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.IModule
import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MessageModuleTest {
    /** ServiceLoaderInit registers MessageModule under its three start interfaces; after the home page loads it sets up DialogManager. */
    @Test
    fun messageModuleIsRegisteredForTheStart() {
        HelloRouter.init()
        // The service key is the module's fully qualified class name.
        val key = "com.cytavel.vehicle.MessageModule"
        assertTrue(HelloRouter.getService(IModule::class.java, key) is MessageModule)
        assertTrue(HelloRouter.getService(IActionUpdateConfiguration::class.java, key) is MessageModule)
        DBHelper.init(RuntimeEnvironment.getApplication())
        ConfigCenterManager.init(RuntimeEnvironment.getApplication())
        HelloRouter.getService(IHomePageLoadService::class.java, key)!!.afterHomePageLoad(RuntimeEnvironment.getApplication())
        assertTrue(DialogManager.getInstance().listeners().isEmpty())
    }
}
