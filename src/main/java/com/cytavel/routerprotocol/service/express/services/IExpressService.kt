package com.cytavel.routerprotocol.service.express.services

import androidx.fragment.app.Fragment

/**
 * 快递服务接口
 * 提供快递订单发布、查询等功能
 */
interface IExpressService {

    /**
     * 获取订单列表 Fragment 类
     *
     * @return Fragment 类
     */
    fun getOrderPageClass(): Class<out androidx.fragment.app.Fragment>?

    /**
     * 获取订单详情 Fragment 类
     *
     * @return Fragment 类
     */
    fun getDetailPageClass(): Class<out androidx.fragment.app.Fragment>?

    /**
     * 打开快递服务页面
     *
     * @param url 快递服务页面 URL
     */
    fun openExpressPage(url: String)

    /**
     * 发布快递订单
     *
     * @param startAddress 起点地址信息
     * @param endAddress 终点地址信息
     * @param goodsInfo 货物信息（可选）
     * @param businessType 业务类型
     */
    fun publishExpressOrder(startAddress: ExpressAddress, endAddress: ExpressAddress, goodsInfo: GoodsInfo? = null, businessType: Int = 0)

    /**
     * 获取服务名称
     *
     * @return 服务名称
     */
    fun getServiceName(): String?

    /**
     * 打开快递订单详情页
     *
     * @param orderId         订单 ID
     * @param bizId           bizId（默认 "0"）
     */
    fun startExpressOrderDetail(orderId: String, bizId: String = "0")

}
