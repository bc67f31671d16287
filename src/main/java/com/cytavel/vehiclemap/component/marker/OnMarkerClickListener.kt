/*
 * Callback with no arguments, run when a map marker is tapped.
 */
package com.cytavel.vehiclemap.component.marker

/** 地图覆盖点点击 */
fun interface OnMarkerClickListener {
    fun onClick()
}
