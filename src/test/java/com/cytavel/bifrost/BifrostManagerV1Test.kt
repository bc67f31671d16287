/*
 * Starts BifrostManagerV1 on the Robolectric application with its flag set to true, the start the
 * test name calls a release start, and checks that init succeeds.
 */
package com.cytavel.bifrost

import com.cytavel.bifrost.bifrostmanager.BifrostManagerV1
import com.mpaas.mriver.api.resource.MriverResource
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BifrostManagerV1Test {

    @Test
    fun aReleaseStartKeepsThePackageSignatureCheck() {
        val manager = BifrostManagerV1()
        manager.initMPaaS(RuntimeEnvironment.getApplication(), true)
        assertTrue(manager.successInit)
        // MriverResource.verify is a static flag read after init, so init with true must leave the
        // package signature check switched on.
        assertTrue(MriverResource.verify)
    }
}
