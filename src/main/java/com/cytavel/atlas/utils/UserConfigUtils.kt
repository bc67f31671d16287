package com.cytavel.atlas.utils

import android.content.Context
import com.cytavel.publicbundle.sp.SPHandle

/** The launch flags kept per install: first launch, guide shown, permission dialog handled, web data kept. */
object UserConfigUtils {

    private const val SP_NAME = "sp_user_config"
    private const val KEY_LAUNCHED = "launched"
    private const val KEY_GUIDE_SHOWN = "guide_shown"
    private const val KEY_SHOW_PERMISSION_DIALOG = "show_permission_dialog"
    private const val KEY_KEEP_WEBVIEW_DATA = "keep_webview_data"

    private fun sp(context: Context) = SPHandle.getInstance(context, SP_NAME)

    @JvmStatic
    fun isFirstLaunch(context: Context): Boolean = !sp(context).getBoolean(KEY_LAUNCHED, false)

    @JvmStatic
    fun markLaunched(context: Context) {
        sp(context).putBoolean(KEY_LAUNCHED, true)
    }

    @JvmStatic
    fun setFirstLaunch(context: Context, firstLaunch: Boolean) {
        sp(context).putBoolean(KEY_LAUNCHED, !firstLaunch)
    }

    @JvmStatic
    fun setGuideShown(context: Context, shown: Boolean) {
        sp(context).putBoolean(KEY_GUIDE_SHOWN, shown)
    }

    /** The permission-explain dialog has been handled once the home page stops asking to show it. */
    @JvmStatic
    fun isPermissionChecked(context: Context): Boolean = !sp(context).getBoolean(KEY_SHOW_PERMISSION_DIALOG, true)

    @JvmStatic
    fun setShowPermissionDialog(context: Context, show: Boolean) {
        sp(context).putBoolean(KEY_SHOW_PERMISSION_DIALOG, show)
    }

    @JvmStatic
    fun shouldKeepWebViewData(context: Context): Boolean = sp(context).getBoolean(KEY_KEEP_WEBVIEW_DATA, false)
}
