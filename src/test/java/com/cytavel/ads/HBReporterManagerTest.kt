/*
 * Checks how HBReporterManager replaces macros in ad links and routes clicks to a reporter
 * registered for the creative's advertiser.
 */
package com.cytavel.ads

import android.provider.Settings
import com.cytavel.ads.base.http.BaseRetrofit
import com.cytavel.ads.config.HBAdsConfig
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.reporter.ExtendParams
import com.cytavel.ads.reporter.HBReporterManager
import com.cytavel.ads.reporter.IReporter
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.ads.utils.EncryptUtils
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HBReporterManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun macrosAreReplacedAndUnknownValuesStay() {
        // The Android id is set in Secure settings so the macros have a known value.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        val link = HBReporterManager.replaceAdSourceParam(
            app, "http://t/?os=__OS__&aid=__ANDROIDID__&raw=__ANDROIDID1__&app=__APP__&imei=__IMEI__"
        )
        // __OS__ becomes 0, __ANDROIDID__ the MD5 string of the Android id, __ANDROIDID1__ the raw
        // id and __APP__ the package name, while __IMEI__ stays as written. The raw=a1b2 result
        // shows the longer macro is not read as __ANDROIDID__ followed by 1.
        assertEquals(
            "http://t/?os=0&aid=${EncryptUtils.encryptMD5ToString("a1b2")}&raw=a1b2&app=${app.packageName}&imei=__IMEI__",
            link
        )
        // A null link gives an empty string.
        assertEquals("", HBReporterManager.replaceAdSourceParam(app, null))
    }

    @Test
    fun clickRewritesTheLinkAndGoesToTheAdvertisersReporter() {
        val seen = mutableListOf<String?>()
        // Registered under the same name the creative carries in advertiser, which is how the
        // click finds this reporter.
        HBReporterManager.registerReporter("test-adv", object : IReporter {
            override fun reportClicked(context: android.content.Context, link: String?, data: Any?) { seen += link }
            override fun reportClickedWithBusInfo(context: android.content.Context, data: Any?, extend: ExtendParams) {}
            override fun reportImpression(context: android.content.Context, isRealTime: Boolean, data: Any?) { seen += "imp" }
        })
        val bean = HBAdCreativeBean().apply { advertiser = "test-adv"; link = "http://l/?os=__OS__" }
        HBReporterManager.reportClicked(app, bean)
        // Only the rewritten link arrives; no impression is reported on click.
        assertEquals(listOf<String?>("http://l/?os=0"), seen)
        // The creative's own link is replaced with the rewritten one.
        assertEquals("http://l/?os=0", bean.link)
    }
}
