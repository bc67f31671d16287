package com.cytavel.vehiclemap.component.follow

import com.cytavel.vehiclemap.component.recommend.IVRecommendSpotManager

/**
 * 地图跟车 Manager
 *
 */
interface IVehicleMapLocationFollowManager {
    /**
     * 开启
     */
    fun open(recommendSpotManager: IVRecommendSpotManager? = null)

    /**
     * 关闭
     *
     */
    fun close()
}
