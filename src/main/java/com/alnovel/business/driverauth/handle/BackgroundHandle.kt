/*
 * Maps a business scene code to a BackgroundInfo that holds the corner icon, the OCR confirm
 * background and the accent color resources for that scene. createBackgroundInfo also stores the
 * scene it was given in bizScene, so later reads of bizScene see the last scene passed in.
 */
package com.alnovel.business.driverauth.handle

import com.cytavel.majia.R

class BackgroundHandle {
    var bizScene: String? = null
    fun createBackgroundInfo(bizScene: String?): BackgroundInfo {
        this.bizScene = bizScene
        return when (bizScene) {
            "203" -> {
                BackgroundInfo().apply {
                    iconCorner = R.drawable.freight_drawable_icon_corner
                    bgOcrConfirm = R.drawable.freight_bg_ocr_confirm
                    color = R.color.driver_auth_0083FF
                }
            }
            "202" -> {
                BackgroundInfo().apply {
                    iconCorner = R.drawable.eco_drawable_icon_corner
                    bgOcrConfirm = R.drawable.eco_bg_ocr_confirm
                    color = R.color.driver_auth_00CCA3
                }
            }
            else -> {
                // Any other scene, null included, gets the hitch set, which equals the
                // BackgroundInfo defaults.
                BackgroundInfo().apply {
                    iconCorner = R.drawable.hitch_drawable_icon_corner
                    bgOcrConfirm = R.drawable.hitch_bg_ocr_confirm
                    color = R.color.driver_auth_00A3FF
                }
            }
        }
    }

}
