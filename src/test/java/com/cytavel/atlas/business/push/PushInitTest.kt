/*
 * Runs the full CytaVelApplication start and checks what it leaves in PushApp and PushRegister:
 * the application, the debug switch, the tags and the alias. The second test calls
 * PushInit.syncTags directly, before and after storing a flag in the moments preferences. It shows
 * that the flag alone adds an environment-suffixed tag.
 */
package com.cytavel.atlas.business.push

import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.atlas.environment.AppNewComponent
import com.cytavel.backend.waitUntil
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.VersionUtils
import com.cytavel.push.PushApp
import com.cytavel.push.register.PushRegister
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The start (NotificationTask) starts the push SDK and registers this device's tags and alias. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class PushInitTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theStartRegistersTheSystemCodeVersionAndClientIdAlias() {
        // NotificationTask runs on the start's pool, which the start does not wait for
        waitUntil { PushRegister.alias.isNotEmpty() }
        // The start hands the push SDK this test's Application and leaves debug off.
        assertSame(app, PushApp.application)
        assertFalse(PushApp.debug)
        // containsAll allows other tags as well; only "62" and the current version code, as a
        // string, are required.
        assertTrue(PushRegister.tags.containsAll(setOf("62", VersionUtils.getVersionCode(app).toString())))
        // The alias is the client id itself.
        assertEquals(ClientIdUtils.getClientId(app), PushRegister.alias)
    }

    @Test
    fun theMomentsTagCarriesTheEnvironmentOutsidePro() {
        val env = AppNewComponent.getInstance().getAppEnvironment().getEnvTag()
        // Worked example: env "pro" gives an empty suffix, so the key is "sp_comments" and the tag
        // "Hello_moments"; env "dev" would give "sp_comments_dev" and "Hello_moments_dev".
        val suffix = if (env == "pro") "" else "_$env"
        PushInit.getInstance().syncTags(app)
        // No tag with that prefix exists before the flag is stored, so the second sync proves the
        // stored boolean is what adds it.
        assertFalse(PushRegister.tags.any { it.startsWith("Hello_moments") })

        SPHandle.getInstance(app, "com.cytavel.moments").putBoolean("sp_comments$suffix", true)
        PushInit.getInstance().syncTags(app)
        assertTrue("Hello_moments$suffix" in PushRegister.tags)
    }
}
