package com.cytavel.routerprotocol.service.ecopax

import com.sankuai.waimai.router.Router

/**
 * EcoPax 服务管理类
 * 负责获取 EcoPax 相关服务实例
 */
object EcoPaxServiceManager {

    /**
     * 获取 EcoPax 业务服务
     */
    fun getBusinessService(): IEcoPaxBusinessService {
        // The key must equal the name the implementation is registered under.
        return Router.getService(
            IEcoPaxBusinessService::class.java,
            "EcoPaxBusinessServiceImpl"
        )
    }
}
