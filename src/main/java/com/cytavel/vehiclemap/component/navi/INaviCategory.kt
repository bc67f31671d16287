/*
 * Describes the navigation apps a destination can be handed to, and how each one is started.
 * ExternalNaviCategory checks installation through the package manager. It opens a view intent
 * built from the subclass's uri and bound to its own package, so only that app can take it. The
 * three outside apps differ only in package, name, report name and uri format. HelloNaviCategory
 * stays inside the app and opens AMap's route page with only the end poi set.
 */
package com.cytavel.vehiclemap.component.navi

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.cytavel.vehiclemap.component.navi.mode.NaviRequest

/** A navigation app a trip can be handed to: its package (the key the default is kept under), name and launch. */
interface INaviCategory {
    fun getPackageName(): String

    fun getDisplayName(): String

    /** The name the chooser's reports give the app. */
    fun ubtName(): String

    fun isInstalled(context: Context): Boolean

    fun launch(activity: FragmentActivity, naviRequest: NaviRequest)
}

/** An outside app, opened through its own navigation uri. */
abstract class ExternalNaviCategory(private val packageName: String, private val displayName: String) : INaviCategory {
    override fun getPackageName() = packageName

    override fun getDisplayName() = displayName

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * reported here as false.
     */
    override fun isInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    abstract fun uri(activity: FragmentActivity, naviRequest: NaviRequest): String

    override fun launch(activity: FragmentActivity, naviRequest: NaviRequest) {
        // Only the request's destination goes into the uri. If the app cannot handle the intent,
        // startActivity throws ActivityNotFoundException.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri(activity, naviRequest))).setPackage(packageName))
    }
}

/** The app's own turn-by-turn navigation (AMap's navigation page): always there. */
class HelloNaviCategory : INaviCategory {
    /**
     * Serves only as this choice's key, since isInstalled never checks it.
     */
    override fun getPackageName() = "com.cytavel.hello.navi"

    override fun getDisplayName() = "应用内导航"

    override fun ubtName() = "hello"

    override fun isInstalled(context: Context) = true

    override fun launch(activity: FragmentActivity, naviRequest: NaviRequest) {
        // The poi id is empty, so only the name and coordinates identify the end.
        val end = Poi(naviRequest.endName, LatLng(naviRequest.endLatitude, naviRequest.endLongitude), "")
        AmapNaviPage.getInstance().showRouteActivity(activity, AmapNaviParams(null, null, end, AmapNaviType.DRIVER), null)
    }
}

class GDNaviCategory : ExternalNaviCategory("com.autonavi.minimap", "高德地图") {
    override fun ubtName() = "gaode"

    /**
     * Coordinates are written as they are. The name is uri-encoded because it may hold spaces, '&'
     * or non-ASCII text.
     */
    override fun uri(activity: FragmentActivity, naviRequest: NaviRequest) =
        "amapuri://route/plan/?sourceApplication=${activity.packageName}&dlat=${naviRequest.endLatitude}" +
            "&dlon=${naviRequest.endLongitude}&dname=${Uri.encode(naviRequest.endName)}&dev=0&t=0"
}

class BaiduNaviCategory : ExternalNaviCategory("com.baidu.BaiduMap", "百度地图") {
    override fun ubtName() = "baidu"

    /**
     * coord_type=gcj02 tells the app that the coordinates are GCJ-02, the system the request's
     * points use.
     */
    override fun uri(activity: FragmentActivity, naviRequest: NaviRequest) =
        "baidumap://map/direction?destination=name:${Uri.encode(naviRequest.endName)}|latlng:${naviRequest.endLatitude}," +
            "${naviRequest.endLongitude}&coord_type=gcj02&mode=driving&src=${activity.packageName}"
}

class QQNaviCategory : ExternalNaviCategory("com.tencent.map", "腾讯地图") {
    override fun ubtName() = "tencent"

    /**
     * A driving route plan, with the destination given as "lat,lng" in tocoord.
     */
    override fun uri(activity: FragmentActivity, naviRequest: NaviRequest) =
        "qqmap://map/routeplan?type=drive&to=${Uri.encode(naviRequest.endName)}&tocoord=${naviRequest.endLatitude}," +
            "${naviRequest.endLongitude}&referer=${activity.packageName}"
}
