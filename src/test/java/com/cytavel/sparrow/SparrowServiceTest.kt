/*
 * Invokes sparrow service methods directly. Each method is found the way the gateway finds it: by
 * the @SparrowService value on the class and the @SparrowMethod value on the method. Every
 * callback result is collected into a list. A separate test follows the location prompt from its
 * dialog to the settings screen.
 */
package com.cytavel.sparrow

import android.provider.Settings
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cytavel.majia.R
import com.cytavel.sparrow.locationservice.LocationService
import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity
import com.cytavel.sparrow_invocation.system.SystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SparrowServiceTest {

    /** Calls "service/method" the way the gateway finds it: by the two annotations. */
    private fun call(service: BaseSparrowService, path: String, params: Map<String, Any?> = emptyMap()): List<Any?> {
        val (name, methodName) = path.split("/")
        // Fails early if the path's first part does not match the service's annotation.
        assertEquals(name, service.javaClass.getAnnotation(SparrowService::class.java).value)
        // first throws NoSuchElementException if no method carries the requested @SparrowMethod
        // value.
        val method = service.javaClass.methods.first { it.getAnnotation(SparrowMethod::class.java)?.value == methodName }
        val results = mutableListOf<Any?>()
        // The entity gets a copy of the params, no activity, the app context, and a callback that
        // appends to results.
        method.invoke(service, ServiceEntity(HashMap(params), null, RuntimeEnvironment.getApplication()) { results.add(it) })
        return results
    }

    @Test
    fun systemServiceAnswersThroughTheCallback() {
        // single() also asserts that the callback ran exactly once.
        val info = call(SystemService(), "system/getSystemInfo").single() as Map<*, *>
        assertEquals(setOf("language", "version", "model", "brand"), info.keys)
        val cache = call(SystemService(), "system/sparrowCachesDirectory").single() as String
        // The path itself is the failure message.
        assertTrue(cache, cache.endsWith("/SparrowCache"))
        assertTrue(call(SystemService(), "system/getPlatformVersion").single().toString().startsWith("Android "))
    }

    @Test
    fun locationPromptOpensTheSettingsFromTheCallingScreen() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = mutableListOf<Any?>()
        // The activity is passed in so the prompt dialog and the settings screen open from it.
        LocationService().requestAllowLocation(ServiceEntity(HashMap(), activity, RuntimeEnvironment.getApplication()) { results.add(it) })
        // Clicks the positive button of the most recent dialog, the one the prompt just showed.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.easy_dialog_positive).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(listOf(true), results)
    }
}
