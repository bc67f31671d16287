/*
 * Takes VehicleNaviCategoryManager's suspend launcher through a first launch with no remembered
 * app, which shows the chooser sheet, and a second launch, which opens the remembered app
 * directly. The database is initialised, and the app theme is set before the activity is built.
 * The remembered default applies only to its own business line. Once the installed package is
 * deleted, no default is returned.
 */
package com.cytavel.vehiclemap

import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cytavel.dbbundle.DBHelper
import com.cytavel.majia.R
import com.cytavel.vehiclemap.component.navi.GDNaviCategory
import com.cytavel.vehiclemap.component.navi.SelectNaviCategoryDialog
import com.cytavel.vehiclemap.component.navi.VehicleNaviCategoryManager
import com.cytavel.vehiclemap.component.navi.mode.NaviRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VehicleNaviCategoryTest {
    /**
     * Runs the main looper twenty times with short sleeps, so work posted from other threads has
     * time to land.
     */
    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }

    /** No default: the chooser; a remembered pick is the default for that line and role while its app is installed. */
    @Test
    fun chooserKeepsTheRememberedAppPerLineWhileInstalled() {
        val app = RuntimeEnvironment.getApplication()
        DBHelper.init(app)
        val amap = "com.autonavi.minimap"
        // Only this map app is installed, so the chooser lists in-app navigation and that one app.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = amap })
        app.setTheme(R.style.AppTheme)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val request = NaviRequest(31.19, 121.32, "虹桥站", noTipsTitle = "记住选择")

        runBlocking { VehicleNaviCategoryManager.launcherNaviSuspend(activity, request) }
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(SelectNaviCategoryDialog.TAG)!!.requireView() as android.view.ViewGroup
        val rows = (0 until sheet.childCount).map { sheet.getChildAt(it) }
        // CheckBox is a TextView too, so checkboxes are filtered out to leave just the row labels.
        assertEquals(listOf("应用内导航", "高德地图"), rows.filterIsInstance<TextView>().filter { it !is CheckBox }.map { it.text.toString() })
        // Ticking the remember box before picking makes the pick the default.
        rows.filterIsInstance<CheckBox>().single().isChecked = true
        rows.first { (it as? TextView)?.text == "高德地图" }.performClick()
        idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(amap, opened.`package`)
        // The started intent targets the map app and carries a route-planning URI.
        assertTrue(opened.dataString!!.startsWith("amapuri://route/plan/?"))

        runBlocking {
            assertTrue(VehicleNaviCategoryManager.getDefaultNaviSuspend(app) is GDNaviCategory)
            // Another business line has no remembered pick, so the default is kept separately for
            // each line.
            assertNull(VehicleNaviCategoryManager.getDefaultNaviSuspend(app, businessLine = 24))
            VehicleNaviCategoryManager.launcherNaviSuspend(activity, request)
        }
        // The second launch skips the chooser and opens the map app directly.
        assertEquals(amap, shadowOf(activity).nextStartedActivity.`package`)
        shadowOf(app.packageManager).deletePackage(amap)
        runBlocking { assertNull(VehicleNaviCategoryManager.getDefaultNaviSuspend(app)) }
    }
}
