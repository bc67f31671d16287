package com.cytavel.ocr.repo.network.url

import com.cytavel.gateway.enviroment.BizTypeEnum

class RegistergwUrl : IUrl {

    override fun url(): String {
        // environment name fixed at build time
        val env = "pro"
        // These hosts already include the https scheme, so only /api is appended. Any other env
        // falls to the else host.
        val host = when (env) {
            "fat" -> "https://fat-registergw.rideshare.example"
            "uat" -> "https://uat-registergw.rideshare.example"
            else -> "https://registergw.rideshare.example"
        }
        return "$host/api"
    }

    override fun bizType(): String {
        return BizTypeEnum.HICTHREGISTERGW.bizType
    }


}
