package com.cytavel.vehicle

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.cytavel.vehicle.http.model.ContentData

/** The text a page message shows as its title. */
fun getTitleText(context: Context?, contentData: ContentData): CharSequence = contentData.mainTitle

/** The text a page message shows under its title. */
fun getSubTitleText(context: Context?, contentData: ContentData): CharSequence = contentData.content

private fun granted(context: Context, permission: String) =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/** Message permission 1: precise location. */
fun hasFirstPermission(context: Context) = granted(context, Manifest.permission.ACCESS_FINE_LOCATION)

/** Message permission 2: location while in the background (granted with location before Android 10). */
fun hasSecondPermission(context: Context) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
} else {
    granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
}

/** Message permission 3: notifications. */
fun hasThirdPermission(context: Context) = NotificationManagerCompat.from(context).areNotificationsEnabled()

/** What permissions 1 and 2 also need: the device's location service switched on. */
fun hasSharedPermission(context: Context): Boolean {
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
}
