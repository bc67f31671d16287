/*
 * A single-method interface, so a Kotlin lambda can implement it.
 */
package com.cytavel.vehiclemap.component.map

import com.cytavel.vehiclemap.component.config.MapStyleConfig

/** 地图样式配置改变：返回替换后的配置，返回 null 不应用 */
fun interface OnMapStyleConfigListener {
    fun onMapStyleConfig(config: MapStyleConfig): MapStyleConfig?
}
