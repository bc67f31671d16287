/*
 * Runs the home-screen check for the app's necessary permissions and reports the outcome through
 * an optional Boolean callback. checkPermissions calls back true at once when every permission is
 * already held. Otherwise it either requests them directly, or on the first time shows a
 * non-cancelable explanation dialog whose confirm button records that it was shown and then makes
 * the request. Requests go through DriverAppNecessaryPermissionDelegate, and each grant or denial
 * is also forwarded to every IHomepagePermissionService found through HelloRouter. The
 * "home_isHasShowPermission" flag in "sp_hello_bike_app" is the state shared by the check and the
 * dialog path.
 */
package com.cytavel.atlas.utils

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.homepage.IHomepagePermissionService
import com.cytavel.vehicleplatform.utils.dpToPx
import com.yanzhenjie.permission.AndPermission

object PermissionCheckUtil {

    private fun setHasShownPermission(
        context: Context,
        hasShow: Boolean
    ) {
        // hasShownPermissionExplain reads this persisted flag; once it is true, later checks skip
        // the explanation dialog.
        SPHandle.getInstance(context, "sp_hello_bike_app").putBoolean("home_isHasShowPermission", hasShow)
    }

    private fun onExplainConfirmClick(
        dialog: EasyBikeDialog,
        context: Context,
        callback: ((Boolean) -> Unit)?,
        v: View?
    ) {
        // Both flags are written before the request starts, so the explanation is not shown again
        // even if the user then denies.
        dialog.dismiss()
        //首页已经显示了用户使用必要的权限弹框
        UserConfigUtils.setShowPermissionDialog(context, false)
        // 记录已显示过权限说明弹窗
        setHasShownPermission(context, true)
        applyPermission(context, callback)
    }

    private fun applyPermission(
        context: Context,
        callback: ((Boolean) -> Unit)?
    ) {
        // The lookup may return null or several implementations; each hook below notifies all of
        // them, and notifies none when it is null.
        val iHomepagePermissionService =
            HelloRouter.getServices(IHomepagePermissionService::class.java)
        // Several hooks below invoke callback, so a caller may get more than one result, depending
        // on which delegate hooks fire.
        val driverAppNecessaryPermissionDelegate = DriverAppNecessaryPermissionDelegate(context, object : DriverAppNecessaryPermissionDelegate.PermissionCallback {
            override fun onPermissionGranted() {
                iHomepagePermissionService?.forEach { service ->
                    service.onAllHomePermissionAllowed(context)
                }
                callback?.invoke(true)
            }

            override fun onPermissionDenied() {
                iHomepagePermissionService?.forEach { service ->
                    service.onUserDenied(context)
                }
                callback?.invoke(false)
            }
        }, object : DriverAppNecessaryPermissionDelegate.RefreshDataPermissionCallback {
            override fun onGranted() {
                callback?.invoke(true)
            }

            // A refresh-data denial is ignored here; denials reach the caller through
            // onPermissionDenied or onLocationDenied.
            override fun onDenied() {}
        })
        // Per-permission hooks only notify the services, except location denial, which also
        // reports false to the caller.
        driverAppNecessaryPermissionDelegate.setHomePermissionListener(object : DriverAppNecessaryPermissionDelegate.HomePermissionListener() {
            override fun onLocationAllowed() {
                iHomepagePermissionService?.forEach { service ->
                    service.onLocationPermissionAllowed(context)
                }
            }

            override fun onLocationDenied() {
                iHomepagePermissionService?.forEach { service ->
                    service.onLocationPermissionDenied(context)
                }
                callback?.invoke(false)
            }

            override fun onExternalStorageAllowed() {
                iHomepagePermissionService?.forEach { service ->
                    service.onExternalStoragePermissionAllowed(context)
                }
            }

            override fun onExternalStorageDenied() {
                iHomepagePermissionService?.forEach { service ->
                    service.onExternalStoragePermissionDenied(context)
                }
            }

            override fun onPhoneStateAllowed() {
                iHomepagePermissionService?.forEach { service ->
                    service.onPhoneStatePermissionAllowed(context)
                }
            }

            override fun onPhoneStateDenied() {
                iHomepagePermissionService?.forEach { service ->
                    service.onPhoneStatePermissionDenied(context)
                }
            }
        })
        driverAppNecessaryPermissionDelegate.requestPermissions()
    }

    private fun showPermissionExplain(
        context: Context,
        callback: ((Boolean) -> Unit)?
    ) {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.app_layout_permission_explain, null)
        // Width uses the system display width minus 56dp; for example, 1080px at density 3 gives a
        // 912px-wide dialog.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels

        val dialog = EasyBikeDialog.Builder(context)
            .setCanceledOnTouchOutside(false).setContentView(contentView).build()
        dialog.setWidth((screenWidth - 56.dpToPx()).toInt())
        // Back and outside touches cannot close the dialog, so tv_know is the only way on to the
        // permission request.
        dialog.setCancelable(false)
        dialog.show()

        contentView.findViewById<TextView>(R.id.tv_know).setOnClickListener { v ->
            onExplainConfirmClick(dialog, context, callback, v)
        }
    }

    /**
     * 权限的检查流程
     */
    fun checkPermissions(
        context: Context,
        callback: ((Boolean) -> Unit)?
    ) {
        val permissions = DriverAppNecessaryPermissionDelegate.getNecessaryPermissions()
        // hasPermissions is true only when every permission in the list is already granted.
        if (!AndPermission.hasPermissions(
                context,
                permissions.toTypedArray()
            )
        ) {
            // The first time, the explanation is shown; after that the code goes straight to the
            // request.
            if (hasShownPermissionExplain(context)) {
                applyPermission(context, callback)
            } else {
                showPermissionExplain(context, callback)
            }
        } else {
            // No request was made here, so no IHomepagePermissionService is notified.
            callback?.invoke(true)
        }
    }

    /**
     * The default is false, so with no stored flag the explanation is shown once.
     */
    fun hasShownPermissionExplain(context: Context): Boolean {
        return SPHandle.getInstance(context, "sp_hello_bike_app")
            .getBoolean("home_isHasShowPermission", false)
    }
}
