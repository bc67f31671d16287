package com.cytavel.vehiclemap.component.route

/**
 * 地图上的一组路线覆盖物（线与端点）
 */
interface IVehicleOverlay {

    fun show()

    fun setVisible(visible: Boolean)

    fun remove()
}
