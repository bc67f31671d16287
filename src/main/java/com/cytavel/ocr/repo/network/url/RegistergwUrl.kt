package com.cytavel.ocr.repo.network.url

import com.cytavel.gateway.EnvironmentManger
import com.cytavel.gateway.enviroment.BizTypeEnum

class RegistergwUrl : IUrl {

    // The program's gateway for this biz type, as the other clients take it.
    override fun url(): String = EnvironmentManger.getInstance().getServerEnvironment(bizType()).getServerUrl()

    override fun bizType(): String {
        return BizTypeEnum.HICTHREGISTERGW.bizType
    }


}
