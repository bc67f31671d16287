/*
 * Builds CMCCServiceProvider from a PlatformConfig. With a full config, a login-token request is
 * expected to fail with a code and the app's network-error message. With a null first config
 * value, a phone-info request throws IllegalArgumentException.
 */
package com.cytavel.cmccauth

import com.cytavel.cmccauth.provider.CMCCServiceProvider
import com.cytavel.thirdpartyauth.init.config.PlatformConfig
import com.cytavel.thirdpartyauth.listener.AuthListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CMCCServiceProviderTest {

    @Test
    fun aCarrierNetworkFailureIsReportedWithTheAppsMessageAndMissingKeysAreRefused() {
        val app = RuntimeEnvironment.getApplication()
        val failures = ArrayList<String>()
        val listener = object : AuthListener<String> {
            override fun onSuccess(data: String) { failures.add("ok $data") }
            override fun onFailed(code: String, msg: String) { failures.add("$code $msg") }
        }
        // The failure is expected to arrive before the next line runs, because the list is checked
        // right away.
        CMCCServiceProvider(app, PlatformConfig("300011", "key")).getLoginToken(listener)
        // Each entry is code, a space, then message, so a single entry means exactly one failure
        // report.
        assertEquals(listOf("102103 " + app.getString(com.cytavel.majia.R.string.quick_login_network_error)), failures)

        // runCatching keeps the exception so that its class can be compared.
        val refused = runCatching { CMCCServiceProvider(app, PlatformConfig(null, "key")).getPhoneInfo(listener) }
        // The class is compared exactly, so a subclass of IllegalArgumentException would fail the
        // assert.
        assertEquals(IllegalArgumentException::class.java, refused.exceptionOrNull()?.javaClass)
    }
}
