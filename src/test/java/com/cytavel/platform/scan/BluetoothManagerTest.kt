/*
 * Tests the scan page's BluetoothManager against Robolectric's Bluetooth adapter and package
 * manager. One test covers when the manager counts Bluetooth as available; the other follows how
 * its tips popup leads the user to turn Bluetooth on. In that flow, a tap on the tips opens a
 * confirm popup whose button enables the adapter, and a STATE_ON broadcast then reports
 * usable=true to the ScanBluetoothCallback.
 */
package com.cytavel.platform.scan

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.platform.scan.v2.booltooth.BluetoothManager
import com.cytavel.platform.scan.v2.booltooth.ScanBluetoothCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BluetoothManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the adapter again from the system service.
     */
    private val adapter get() = app.getSystemService(android.bluetooth.BluetoothManager::class.java)!!.adapter

    @Test
    fun availabilityGate() {
        val manager = BluetoothManager(app)
        // A null Context is never reported as available.
        assertFalse(manager.isBluetoothAvailable(null))
        // With the BLE feature turned off, the manager is expected to report Bluetooth as
        // available; only with the feature on does the adapter's enabled state decide the result.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        assertTrue(manager.isBluetoothAvailable(app))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        adapter.disable()
        assertFalse(manager.isBluetoothAvailable(app))
        adapter.enable()
        assertTrue(manager.isBluetoothAvailable(app))
    }

    @Test
    fun tipsLeadToTurningBluetoothOnAndReportItUsable() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // Both runtime permissions are granted first, so the flow runs with them held.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN")
        adapter.disable()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val anchor = View(activity).also { activity.setContentView(it) }
        val events = mutableListOf<String>()
        val manager = BluetoothManager(app)
        manager.showTips(activity, anchor, null, object : ScanBluetoothCallback {
            override fun onTipsShow() { events += "tips" }
            override fun onBluetoothStateChanged(usable: Boolean) { events += "usable=$usable" }
        })
        val tips = shadowOf(app).latestPopupWindow.contentView
        assertEquals(app.getString(R.string.scan_bluetooth_tips_default), tips.findViewById<TextView>(R.id.tipsTv)!!.text)
        // Clicking the tips view opens a second popup, read again from latestPopupWindow, whose
        // confirm button enables the adapter.
        tips.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.confirmTv)!!.performClick()
        assertTrue(adapter.isEnabled)
        // The state broadcast is sent by hand and delivered through the main looper, so the looper
        // is idled before the events are checked.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("tips", "usable=true"), events)
        // Once the ON state has arrived, the enable request is no longer pending.
        assertFalse(manager.getEnableRequested())
    }
}
