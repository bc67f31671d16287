/*
 * Mutable holder for the update dialog's texts, images, click handlers, lifecycle listeners and
 * show-status listener. Every field except the two drawable ids starts as null, so any code that
 * reads it must handle absent values.
 */
package com.cytavel.versionupdate.init.config

import androidx.annotation.DrawableRes
import com.cytavel.majia.R
import com.cytavel.versionupdate.listener.IAppUpdateShowStatusListener
import com.cytavel.versionupdate.listener.IUILifecycleListener
import com.cytavel.versionupdate.listener.OnClickListener

class DefaultUpdateUIConfig {
    var updateText: String? = null
    var updateTitleText: String? = null
    var installUpdateText: String? = null
    var closeBtnListener: OnClickListener? = null
    var updateBtnListener: OnClickListener? = null
    var updateDialogLifecycleListener: IUILifecycleListener? = null
    var downloadProgressLifecycleListener: IUILifecycleListener? = null
    var showStatusListener: IAppUpdateShowStatusListener? = null

    @DrawableRes
    var topImgResId: Int = R.drawable.user_version_update

    /**
     * Unlike topImgResId, this starts at -1 rather than at a drawable.
     */
    @DrawableRes
    var appSmallIconId: Int = -1
}
