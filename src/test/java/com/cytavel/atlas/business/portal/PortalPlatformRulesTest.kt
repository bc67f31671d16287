/*
 * Covers two portal start rules. DialogPriorityShowUtil shows queued start-up dialogs one at a
 * time, highest priority first. DriverAppNecessaryPermissionDelegate reports each permission group
 * to its home listener before giving one overall callback. Only location is granted here, so
 * storage and phone are reported as denied and the overall result is denial.
 */
package com.cytavel.atlas.business.portal

import android.Manifest
import com.cytavel.atlas.utils.DriverAppNecessaryPermissionDelegate
import com.cytavel.bundlelibrary.support.dialogpriority.DialogPriorityShowUtil
import com.cytavel.bundlelibrary.support.dialogpriority.PriorityDialogTask
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PortalPlatformRulesTest {

    @Test
    fun startUpDialogsShowOneAtATimeHighestPriorityFirst() {
        val shown = mutableListOf<String>()
        fun task(name: String) = object : PriorityDialogTask {
            override fun show() { shown += name }
        }
        val app = RuntimeEnvironment.getApplication()
        val low = task("low")
        val high = task("high")
        // Priorities 350 and 2500 are both queued before the looper runs, so only the 2500 task is
        // shown.
        DialogPriorityShowUtil.addTask(app, 350, low)
        DialogPriorityShowUtil.addTask(app, 2500, high)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("high"), shown)
        DialogPriorityShowUtil.finishTask(low) // not the showing one: nothing moves
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("high"), shown)
        // Finishing the task that is showing lets the next queued one, low, show once the looper
        // runs.
        DialogPriorityShowUtil.finishTask(high)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("high", "low"), shown)
        // Finishing low leaves the shared queue empty for whatever uses it next.
        DialogPriorityShowUtil.finishTask(low)
    }

    @Test
    fun permissionResultIsReportedPerGroupAndAsAWhole() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val events = mutableListOf<String>()
        val delegate = DriverAppNecessaryPermissionDelegate(app, object : DriverAppNecessaryPermissionDelegate.PermissionCallback {
            override fun onPermissionGranted() { events += "granted" }
            override fun onPermissionDenied() { events += "denied" }
        })
        delegate.setHomePermissionListener(object : DriverAppNecessaryPermissionDelegate.HomePermissionListener() {
            override fun onLocationAllowed() { events += "location+" }
            override fun onPhoneStateDenied() { events += "phone-" }
            override fun onExternalStorageDenied() { events += "storage-" }
        })
        delegate.requestPermissions()
        // Reports come in the order storage, phone, location, then the overall result. With two
        // groups missing, that result is denied even though location was allowed.
        assertEquals(listOf("storage-", "phone-", "location+", "denied"), events)
    }
}
