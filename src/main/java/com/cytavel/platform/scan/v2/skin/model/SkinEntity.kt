package com.cytavel.platform.scan.v2.skin.model

/**
 * The scan page skin: abNew says the new skin is offered, displayNewSkin whether the user shows it;
 * the urls are the skin's images.
 */
data class SkinEntity(
    var abNew: Boolean = false,
    var displayNewSkin: Boolean = false,
    var scanSkinImg: String? = null,
    var scanSkinGuideImg: String? = null,
    var scanSkinInputUrl: String? = null,
    var scanSkinLightOnUrl: String? = null,
    var scanSkinLightOffUrl: String? = null
)
