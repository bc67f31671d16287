/*
 * Holds the drawable and color resource IDs for one scene, defaulting to the hitch set.
 */
package com.alnovel.business.driverauth.handle

import com.cytavel.majia.R

class BackgroundInfo {
    var iconCorner: Int = R.drawable.hitch_drawable_icon_corner
    var bgOcrConfirm: Int = R.drawable.hitch_bg_ocr_confirm
    var color: Int = R.color.driver_auth_00A3FF
}
