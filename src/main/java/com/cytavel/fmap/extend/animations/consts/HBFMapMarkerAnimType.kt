package com.cytavel.fmap.extend.animations.consts

/**
 * marker的动画样式
 */
object HBFMapMarkerAnimType {

    /**
     * 热气球动画样式
     */
    const val F_MAP_ANIM_HCGY_TYPE = "fmap_marker_anim_hcdh"

    /**
     * 默认的动画样式
     */
    const val F_MAP_ANIM_DEFAULT_TYPE = "fmap_marker_anim_default"
}
