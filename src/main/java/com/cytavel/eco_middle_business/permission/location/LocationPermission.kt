/*
 * Checks whether this app holds location permission and whether the device location service is on,
 * and shows a two-button alert dialog when a check fails and the receiver is an AppCompatActivity.
 * Before each dialog opens, the matching page event value gets a source map and is sent through
 * ubtOld, which turns the middle-layer event types into HiUBT events. The Settings button reports
 * a click and opens the matching settings screen. The dismiss listeners re-tag the matching
 * page-out value, and only the service path also sends it. These event values are static members
 * whose businessInfo is replaced on every call.
 */
package com.cytavel.eco_middle_business.permission.location

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity

import com.cytavel.eco.ubt.event.EcoClickEvent
import com.cytavel.eco.ubt.event.EcoCustomEvent
import com.cytavel.eco.ubt.event.EcoEvent
import com.cytavel.eco.ubt.event.EcoExposeEvent
import com.cytavel.eco.ubt.event.EcoOthersEvent
import com.cytavel.eco.ubt.event.EcoPageEvent
import com.cytavel.eco.ubt.event.EcoPageOutEvent
import com.cytavel.eco_middle_business.ubt.EcoClickEventValues
import com.cytavel.eco_middle_business.ubt.EcoPageEventValues
import com.cytavel.eco_middle_business.ubt.EcoPageOutEventValues
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.publicbundle.utils.SystemUtils
import com.cytavel.vehicleplatform.view.dialog.VehicleAlertDialog
import com.yanzhenjie.permission.AndPermission

import java.util.HashMap

// 定位权限/服务检测

/**
 * 检测定位权限是否被授权
 */
fun Context.isLocationPermissionGranted() = AndPermission.hasPermissions(
    this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
)

/**
 * 默认来源
 */
const val DEFAULT_SOURCE = 0

/**
 * 上报埋点事件
 */
private fun ubtOld(event: EcoEvent?) {
    // A null event is ignored, so callers may pass values that are not set.
    if (event == null) return
    val businessInfo = event.businessInfo
    // EcoOthersEvent is handled first as a point event keyed by point and category ids, and it
    // returns before the class-based mapping below.
    if (event is EcoOthersEvent) {
        val pointEvent = BasePointUbtEvent(event.pointId, event.categoryId)
        pointEvent.addBusinessInfo(businessInfo)
        HiUBT.getInstance().track(pointEvent)
        return
    }
    val eventClass = event.javaClass
    val ubtEvent: BaseUbtEvent? = when {
        // isAssignableFrom matches when the event's runtime class is the listed class or one of
        // its subclasses; the first matching branch wins, so the order of branches decides the
        // result.
        EcoPageEvent::class.java.isAssignableFrom(eventClass) -> {
            // The cast cannot fail because the branch condition has already matched the runtime
            // class.
            val pageEvent = event as EcoPageEvent
            PageViewEvent(pageEvent.categoryId, pageEvent.pageId).apply {
                putAllBusinessInfo(businessInfo)
            }
        }
        EcoPageOutEvent::class.java.isAssignableFrom(eventClass) -> {
            val pageOutEvent = event as EcoPageOutEvent
            PageViewOutEvent(pageOutEvent.categoryId, pageOutEvent.pageId).apply {
                putAllBusinessInfo(businessInfo)
            }
        }
        EcoClickEvent::class.java.isAssignableFrom(eventClass) -> {
            val clickEvent = event as EcoClickEvent
            // Click events also carry the button name, on top of the category and page ids.
            ClickButtonEvent(clickEvent.categoryId, clickEvent.pageId, clickEvent.buttonName).apply {
                putAllBusinessInfo(businessInfo)
            }
        }
        EcoExposeEvent::class.java.isAssignableFrom(eventClass) -> {
            val exposeEvent = event as EcoExposeEvent
            // Expose events carry module and content ids plus the exposure count.
            ExposeEvent(
                exposeEvent.categoryId, exposeEvent.pageId,
                exposeEvent.moduleId, exposeEvent.contentId, exposeEvent.exposureTimes
            ).apply {
                putAllBusinessInfo(businessInfo)
            }
        }
        EcoCustomEvent::class.java.isAssignableFrom(eventClass) -> {
            val customEvent = event as EcoCustomEvent
            // Custom events are keyed by event id and category, with no page id.
            CustomUbtEvent(customEvent.eventId, customEvent.categoryId).apply {
                putAllBusinessInfo(businessInfo)
            }
        }
        else -> null
    }
    // An event type with no matching branch gives null and is dropped without being reported.
    if (ubtEvent != null) {
        HiUBT.getInstance().track(ubtEvent)
    }
}

/**
 * 构建埋点参数
 */
private fun buildPermissionInfo(source: Int): HashMap<String, String> {
    // Each call returns a fresh one-entry map, for example source 3 gives the value "3". Assigning
    // it replaces the event's earlier info rather than merging with it.
    val hashMap: HashMap<String, String> = HashMap()
    hashMap["driv_location_permission_check_window_source"] = source.toString()
    return hashMap
}

/**
 * 检测定位权限
 */
fun Context.checkLocationPermission(source: Int = DEFAULT_SOURCE) {
    val activity = this
    // A context that is not an activity returns without checking, because the dialog needs a
    // support fragment manager.
    if (activity !is AppCompatActivity) return
    if (!isLocationPermissionGranted()) {
        // The window event is tagged with the source before it is sent, so the report records
        // which caller triggered the check.
        EcoPageEventValues.ECO_PAGE_LOCATION_PERMISSION_WINDOW.businessInfo = buildPermissionInfo(source)
        ubtOld(EcoPageEventValues.ECO_PAGE_LOCATION_PERMISSION_WINDOW)
        VehicleAlertDialog.doubleShortButtonInstance().let {
            it.setMainTitle("定位权限未开启")
            it.setSubtitle("你未对示例应用授权使用定位服务，无法获取当前定位信息，请开启示例应用定位服务")
            it.setPositiveButtonText("设置")
            it.setNegativeButtonText("取消")
            // Tapping Settings reports the click, closes the dialog, then opens this app's
            // settings page through AndPermission. The outcome is not observed here.
            it.setPositiveButtonListener { dialog: DialogInterface ->
                ubtOld(EcoClickEventValues.ECO_CLICK_OPEN_LOCATION_PERMISSION)
                dialog.dismiss()
                AndPermission.with(it.context)
                    .runtime()
                    .setting() // 跳到应用设置
                    .start() // 开启跳转
            }
            // On dismissal the page-out value is only re-tagged with the source, and no event is
            // sent from this path.
            it.setOnDismissListener {
                onPermissionDialogDismiss(source)
            }
            // Showing through supportFragmentManager is why the AppCompatActivity check above is
            // needed.
            it.show(activity.supportFragmentManager)
        }
    }
}

/**
 * 对话框dismiss, 设置埋点参数
 */
private fun onPermissionDialogDismiss(source: Int) {
    EcoPageOutEventValues.ECO_PAGE_OUT_LOCATION_PERMISSION_WINDOW.businessInfo = buildPermissionInfo(source)
}

/**
 * 构建埋点参数
 */
private fun buildLocationServiceInfo(source: Int): HashMap<String, String> {
    val hashMap: HashMap<String, String> = HashMap()
    // This has the same shape as buildPermissionInfo but uses the service key, so the two windows
    // report separate parameters.
    hashMap["driv_location_service_check_window_source"] = source.toString()
    return hashMap
}

/**
 * 对话框dismiss, 埋点上报
 */
private fun onLocationServiceDialogDismiss(source: Int) {
    EcoPageOutEventValues.ECO_PAGE_OUT_LOCATION_SERVICE_WINDOW.businessInfo = buildLocationServiceInfo(source)
    // The page-out event is sent only after its source has been set.
    ubtOld(EcoPageOutEventValues.ECO_PAGE_OUT_LOCATION_SERVICE_WINDOW)
}

/**
 * 检测定位服务
 */
fun Context.checkGPSEnable(source: Int = DEFAULT_SOURCE) {
    val activity = this
    if (activity !is AppCompatActivity) return
    // This checks the device-wide location switch through SystemUtils, separately from the app's
    // permission.
    if (!SystemUtils.isLocationServiceEnabled(activity)) {
        EcoPageEventValues.ECO_PAGE_LOCATION_SERVICE_WINDOW.businessInfo = buildLocationServiceInfo(source)
        ubtOld(EcoPageEventValues.ECO_PAGE_LOCATION_SERVICE_WINDOW)
        VehicleAlertDialog.doubleShortButtonInstance().let {
            it.setMainTitle("定位服务未开启")
            it.setSubtitle("你未打开定位权限，无法获取当前定位信息，请开启定位服务")
            it.setPositiveButtonText("设置")
            it.setNegativeButtonText("取消")
            it.setPositiveButtonListener { dialog: DialogInterface ->
                ubtOld(EcoClickEventValues.ECO_CLICK_OPEN_LOCATION_SERVICE)
                dialog.dismiss()
                // The system location source settings screen is opened through the dialog's
                // startActivity, not the app settings page.
                it.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            it.setOnDismissListener {
                onLocationServiceDialogDismiss(source)
            }
            it.show(activity.supportFragmentManager)
        }
    }
}
