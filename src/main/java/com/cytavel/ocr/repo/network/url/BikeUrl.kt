package com.cytavel.ocr.repo.network.url

import com.cytavel.gateway.enviroment.BizTypeEnum

class BikeUrl: IUrl {

    override fun url(): String {
        // environment name fixed at build time
        val env = "pro"
        // env is a constant here, so only the else host is used. The fat and uat hosts apply only
        // when env holds those names.
        val host = when (env) {
            "fat" -> "fat-api.bikeservice.example"
            "uat" -> "uat-api.bikeservice.example"
            else -> "api.bikeservice.example"
        }
        // Here the scheme and /api path are added around the bare host.
        return "https://$host/api"
    }

    override fun bizType(): String {
        return BizTypeEnum.BIKE.bizType
    }

}
