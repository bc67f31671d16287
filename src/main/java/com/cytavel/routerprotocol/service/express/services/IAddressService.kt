package com.cytavel.routerprotocol.service.express.services

/**
 * 地址验证服务接口
 * 提供地址有效性验证能力
 */
interface IAddressService {

    /**
     * 验证起终点地址
     *
     * @param lat 起点纬度
     * @param lng 起点经度
     * @param endLat 终点纬度
     * @param endLng 终点经度
     * @return Pair<Boolean, String?> 第一个参数表示是否有效，第二个参数是附带信息
     */
    fun validateAddress(
        lat: String, lng: String,
        endLat: String, endLng: String
    ): Pair<Boolean, String?>
}
