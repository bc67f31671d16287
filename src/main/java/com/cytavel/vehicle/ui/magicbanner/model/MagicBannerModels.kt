package com.cytavel.vehicle.ui.magicbanner.model

import com.cytavel.magiccube.v2.configs.MetaData

/**
 * A banner: its cards and how they play (interval in seconds, direction 0-3: up, down, left, right;
 * align 0 bottom, 1 centre, 2 top; autoStart), its size ratio, background colour or image and corner radii (dp).
 */
data class MagicBannerInfo(
    var magicBanners: List<MagicViewInfo>? = null,
    var interval: Int? = null,
    var direction: Int? = null,
    var align: Int? = null,
    var autoStart: Boolean? = null,
    var width: Int? = null,
    var height: Int? = null,
    var bgColor: String? = null,
    var bgImg: String? = null,
    var radius: Int? = null,
    var leftTopRadius: Int? = null,
    var rightTopRadius: Int? = null,
    var leftBottomRadius: Int? = null,
    var rightBottomRadius: Int? = null
)

/** One card: its style (DSL) url and data; [index] is its place in the banner's list. */
data class MagicViewInfo(
    var dslUrl: String? = null,
    var dslInfo: Map<String, Any?>? = null,
    var index: Int = 0
)

/** The cards' scene names and a ready style (so a card need not download it). */
data class MagicConfigInfo(
    var scene: String? = null,
    var subScene: String? = null,
    var metaData: MetaData? = null,
    var reload: MetaData? = null
)
