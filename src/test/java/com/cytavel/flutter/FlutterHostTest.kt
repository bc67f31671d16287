/*
 * Opens a Flutter page through FlutterBoost after FlutterBoostWrapper.setup and checks that it
 * lands in FlutterHostActivity carrying its params. It then checks how buildResultIntent applies a
 * ResultConverter registered for one request code, and what happens once it is removed.
 */
package com.cytavel.flutter

import android.content.Intent
import com.cytavel.flutter.platform.android.flutterboost.FlutterBoostWrapper
import com.cytavel.flutter.platform.android.flutterboost.FlutterHostActivity
import com.cytavel.flutter.platform.android.flutterboost.ResultConverter
import com.idlefish.flutterboost.FlutterBoost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlutterHostTest {

    @Test
    fun aFlutterPageOpensInTheHostWithItsParamsAndResultsAreConvertedPerRequestCode() {
        val app = RuntimeEnvironment.getApplication()
        FlutterBoostWrapper.setup(app)
        FlutterBoost.instance().open("hitch/order", mapOf("orderId" to "42"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(FlutterHostActivity::class.java.name, started.component?.className)
        // Robolectric only records the start, so the host is built from that intent by hand.
        val host = Robolectric.buildActivity(FlutterHostActivity::class.java, started).setup().get()
        assertEquals(mapOf("orderId" to "42"), host.getUrlParams())

        FlutterBoostWrapper.putResultConverter(7, object : ResultConverter {
            // The plain Any() value shows which map values the converted intent keeps.
            override fun toParamMap(intent: Intent?): Map<String, Any> = mapOf("paid" to true, "raw" to Any())
        })
        val converted = FlutterBoostWrapper.buildResultIntent(7, -1, Intent().putExtra("ignored", 1))
        assertEquals(true, converted.getBooleanExtra("paid", false))
        // Only values an extra can hold are kept, and the converter's map replaces the incoming
        // intent's extras entirely.
        assertFalse(converted.hasExtra("raw"))
        assertFalse(converted.hasExtra("ignored"))
        FlutterBoostWrapper.removeResultConverter(7)
        // With no converter for 7, the incoming intent's extras come back as they were.
        assertEquals(3, FlutterBoostWrapper.buildResultIntent(7, -1, Intent().putExtra("n", 3)).getIntExtra("n", 0))
    }
}
