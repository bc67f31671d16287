/*
 * Navigation broadcast modes as AMap's ints. full() and detailMode() both return DETAIL, and
 * simple() and conciseMode() both return CONCISE.
 */
package com.cytavel.vehicle.middle.amap.navi.config

/**
 * 导航播报模式（取值与高德导航的播报模式一致：1 简洁，2 详细，3 静音）
 */
object BroadcastMode {
    const val CONCISE = 1
    const val DETAIL = 2
    const val MUTE = 3
    const val DEFAULT = DETAIL

    @JvmStatic fun full() = DETAIL
    @JvmStatic fun simple() = CONCISE
    @JvmStatic fun detailMode() = DETAIL
    @JvmStatic fun conciseMode() = CONCISE
    @JvmStatic fun muteMode() = MUTE
}
