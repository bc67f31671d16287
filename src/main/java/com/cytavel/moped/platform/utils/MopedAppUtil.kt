/*
 * Collects app-wide helpers for hex color reordering, image preloading and loading, a module-level
 * enabled flag, login state and config-center feature switches. The enabled flag is process-wide
 * state: setEnabled and updateEnabled write it, and isEnabled and isEnabledFor read it.
 * isOhoFeatureEnabled reads a grey switch and an AB switch through getConfigSwitch, which falls
 * back to false on any error.
 */
package com.cytavel.moped.platform.utils

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.router.HelloRouter

/**
 * Returns "#RRGGBB" unchanged and reorders "#RRGGBBAA" into "#AARRGGBB". Any other input,
 * including input without a leading '#', returns null.
 */
fun normalizeHexColor(color: String?): String? {
    if (color.isNullOrEmpty()) {
        return null
    }
    if (color[0] != '#') {
        return null
    }

    // 通过长度判断是否包含alpha
    // #RRGGBB
    if (color.length == 7) {
        return color
    }
    // #RRGGBBAA -> #AARRGGBB
    if (color.length == 9) {
        val buffer = StringBuilder(color)
        // For "#11223380", alpha "80" is cut from the end and inserted after '#', giving
        // "#80112233".
        val alpha = buffer.substring(color.length - 2)
        buffer.delete(color.length - 2, color.length)
        buffer.insert(1, alpha)
        return buffer.toString()
    }
    return null
}

fun Context.loadPreImage(url: String) {
    if (url.isEmpty()) return
    // Only URLs starting with "http", which also covers https, are preloaded; others are skipped
    // without notice.
    if (!url.startsWith("http")) return

    Glide.with(this)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .preload()
}
fun Context.loadGlideImage(url: String, placeHolder: Int, imageView: ImageView) {
    if (url.isEmpty()) return
    if (!url.startsWith("http")) return
    Glide.with(this)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .placeholder(placeHolder)
            .error(placeHolder)
            .into(imageView)

}

/**
 * Process-wide flag with no synchronisation, shared by every function below that reads or writes
 * it.
 */
private var enabled: Boolean = false
fun setEnabled(value: Boolean) {
    enabled = value
}

fun isSupported(): Boolean {
    return true;
}

/**
 * The context is not consulted; the result is just the enabled flag.
 */
fun isEnabledFor(context: Context): Boolean {
    return  enabled
}

/**
 * A null name, any config-center exception, or a missing tweak (through its false default) all
 * yield false.
 */
private fun getConfigSwitch(ffName: String?, isAB: Boolean): Boolean {

    var isOn=false
    if (ffName!=null){
        try {
            val configManager= ConfigCenterManager.requireInstance()
            if (!isAB){
                val switch=configManager.greyTweaks.getTweak(ffName,false).getValue()
                isOn= switch
            }else{
                val switch= configManager.abTweaks.getTweak(ffName,false).getValue()
                isOn=switch
            }
        } catch (e: Exception) {
            return false
        }

    }
    return  isOn
}

fun updateEnabled(value : Boolean){
    enabled = value
}

// 用户是否登录
fun isLoggedIn(): Boolean {

    val service = HelloRouter.getService(IAccountService::class.java)
    // Prefers the account service's login state and falls back to a non-empty login token in the
    // user database when the service is unavailable.
    val loggedIn =  if (service != null) {
        // 账户服务的登录态
        service.isLogin
    } else {
        // 兜底取数据库
        !TextUtils.isEmpty(DBAccessor.getInstance().userDBAccessor.loginToken())
    }

    return loggedIn
}

fun isEnabled(): Boolean {
    return if (enabled) {
        true
    } else {
        false
    }
}
// 灰度开关或AB开关任一开启即为true
fun isOhoFeatureEnabled(): Boolean {
    // The grey switch is read first, and the AB switch is read only when the grey one is off.
    return getConfigSwitch("oho_gray", false) || getConfigSwitch("oho_ab", true)
}
