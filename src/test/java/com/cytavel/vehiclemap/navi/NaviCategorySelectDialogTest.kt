/*
 * Runs the two older navigation-app dialogs with one map app installed. The first dialog opens
 * with the remember box ticked by the request. Picking the map app's row and confirming opens that
 * app for the request's destination and makes it the default. The second dialog, shown for another
 * destination, finds that row already selected, and confirming opens the app for the new
 * coordinates.
 */
package com.cytavel.vehiclemap.navi

import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.dbbundle.DBHelper
import com.cytavel.majia.R
import com.cytavel.vehiclemap.component.navi.GDNaviCategory
import com.cytavel.vehiclemap.component.navi.HBNaviCategorySelectDialog
import com.cytavel.vehiclemap.component.navi.NaviCategorySelectDialog
import com.cytavel.vehiclemap.component.navi.VehicleNaviCategoryManager
import com.cytavel.vehiclemap.component.navi.mode.NaviRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NaviCategorySelectDialogTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A RecyclerView creates no child rows until it is measured and laid out, so a layout is
     * forced on a 1000 by 1000 box before the rows are read.
     */
    private fun rows(sheet: View) = sheet.findViewById<RecyclerView>(R.id.naviItemRecyclerView).let { list ->
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The older choosers: a picked, remembered app opens and becomes the default the other chooser preselects. */
    @Test
    fun pickedAppOpensAndIsPreselectedNextTime() {
        val app = RuntimeEnvironment.getApplication()
        DBHelper.init(app)
        val amap = "com.autonavi.minimap"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = amap })
        app.setTheme(R.style.AppTheme)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // checkedDefaultNavi makes the remember box start ticked, so confirming stores the pick.
        val request = NaviRequest(31.19, 121.32, "虹桥站", checkedDefaultNavi = true)

        NaviCategorySelectDialog.show(activity.supportFragmentManager, request)
        idle()
        // Both dialogs are found under the literal tag "javaClass".
        val sheet = activity.supportFragmentManager.findFragmentByTag("javaClass")!!.requireView()
        assertTrue(sheet.findViewById<CheckBox>(R.id.defaultNaviCB).isChecked)
        val gd = rows(sheet).single { it.findViewById<TextView>(R.id.naviNameText).text == "高德地图" }
        gd.performClick()
        sheet.findViewById<View>(R.id.okButton).performClick()
        idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(amap, opened.`package`)
        // The request's latitude appears as dlat in the opened URI.
        assertTrue(opened.dataString!!.contains("dlat=31.19"))
        assertTrue(VehicleNaviCategoryManager.getDefaultNavi(app) is GDNaviCategory)

        HBNaviCategorySelectDialog.show(activity.supportFragmentManager, NaviRequest(22.5, 114.0, "福田站"))
        idle()
        val second = activity.supportFragmentManager.findFragmentByTag("javaClass")!!.requireView()
        // Exactly one row is selected, and it is the remembered map app.
        assertTrue(rows(second).single { it.isSelected }.findViewById<TextView>(R.id.naviNameText).text == "高德地图")
        second.findViewById<View>(R.id.okButton).performClick()
        idle()
        // Confirming without a pick opens the preselected app for the second request's latitude.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.contains("dlat=22.5"))
    }
}
