/*
 * Mutable holder of texts for the update and Wi-Fi tip dialogs plus a top image; each text stays
 * null until set, and only the image has a bundled default.
 */
package com.cytavel.versionupdate.init.config

import androidx.annotation.DrawableRes
import com.cytavel.majia.R

class DefaultTextConfig {
    var updateText: String? = null
    var updateTitleText: String? = null
    var installUpdateText: String? = null
    @DrawableRes
    var topImgResId: Int = R.drawable.user_version_update

    var wifiTipsConfirmBtnText: String? = null
    var wifiTipsCancelBtnText: String? = null
    var wifiTipsTitleText: String? = null
    var wifiTipsContentText: String? = null
}
